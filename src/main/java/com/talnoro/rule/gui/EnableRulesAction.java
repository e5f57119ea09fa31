/*
 * Action that clears each node's set of categories ignored by the rule cache; it is enabled when
 * all nodes are matchable and at least one node ignores some category.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.utils.GeneralUtils;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.List;

public class EnableRulesAction extends AbstractRuleAction {

	public EnableRulesAction(List<MessageFieldNode> nodes, MessageTree tree) {
		super(GHMessages.EnableRulesAction_enable, nodes, tree);

		setEnabled(X_canEnable(nodes));
	}

	private boolean X_canEnable(List<MessageFieldNode> nodes) {
		return areAllNodesRuleMatchable(nodes) && X_doesAnyNodeHaveRuleCacheIgnored(nodes);
	}

	private boolean X_doesAnyNodeHaveRuleCacheIgnored(List<MessageFieldNode> nodes) {
		for (MessageFieldNode node : nodes) {
			if (X_doesNodeHaveRuleCacheIgnored(node)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Any non-empty ignore set counts, with its size taken through GeneralUtils.size, so a null
	 * set counts as empty only if that helper treats it so.
	 */
	public boolean X_doesNodeHaveRuleCacheIgnored(MessageFieldNode node) {
		if (GeneralUtils.size(node.getFieldActionCategoryRuleCacheIgnores()) > 0) {
			return true;
		}

		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for (MessageFieldNode node : getNodes()) {
			// Each node gets a new empty set for the enum instead of having its old set cleared,
			// and then its tree row is refreshed.
			node.setFieldActionCategoryRuleCacheIgnores(EnumSet.noneOf(FieldActionCategory.class));
			updateTreeNode(node);
		}
	}
}
