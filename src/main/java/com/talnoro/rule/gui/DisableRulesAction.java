/*
 * Action that marks every supported field action category of each node as ignored by the rule
 * cache; it is enabled when all nodes are matchable and at least one node does not yet ignore all
 * its categories.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;

import java.awt.event.ActionEvent;
import java.util.List;

public class DisableRulesAction extends AbstractRuleAction {

	public DisableRulesAction(List<MessageFieldNode> nodes, MessageTree tree) {
		super(GHMessages.DisableRulesAction_disable, nodes, tree);

		setEnabled(X_canEnable(nodes));
	}

	private boolean X_canEnable(List<MessageFieldNode> nodes) {
		return areAllNodesRuleMatchable(nodes) && X_doesAnyNodeNotFullyIgnoreRuleCache(nodes);
	}

	private boolean X_doesAnyNodeNotFullyIgnoreRuleCache(List<MessageFieldNode> nodes) {
		for (MessageFieldNode node : nodes) {
			if (!X_doesNodeFullyIgnoreRuleCache(node)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares only sizes, through GeneralUtils.size; for example, 2 ignored out of 3 supported is
	 * not full, so the action stays enabled.
	 */
	private boolean X_doesNodeFullyIgnoreRuleCache(MessageFieldNode node) {
		if (GeneralUtils.size(node.getFieldActionCategoryRuleCacheIgnores()) == GeneralUtils.size(node
				.getSupportedFieldActionCategories())) {
			return true;
		}

		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for (MessageFieldNode node : getNodes()) {
			// Each node's ignore set becomes its supported categories, and then the node's tree
			// row is refreshed.
			node.setFieldActionCategoryRuleCacheIgnores(node.getSupportedFieldActionCategories());
			updateTreeNode(node);
		}
	}
}
