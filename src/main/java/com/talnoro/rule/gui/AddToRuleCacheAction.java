/*
 * Action that opens the add-rule dialog for the selected nodes; it is enabled only when every node
 * is rule-matchable and none of them already has a rule enabled on its payload.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

public class AddToRuleCacheAction extends AbstractRuleAction {

	private final Component m_parent;

	public AddToRuleCacheAction(Component parent, List<MessageFieldNode> nodes, MessageTree tree) {

		super(GHMessages.AddToRuleCacheAction_addToCache, nodes, tree);

		m_parent = parent;

		// Enablement is decided once, here in the constructor; later changes in the registry do
		// not re-evaluate it.
		setEnabled(X_canEnable(nodes));
	}

	private boolean X_canEnable(List<MessageFieldNode> nodes) {
		return areAllNodesRuleMatchable(nodes) && X_hasNoNodeWithExistingRule(nodes);
	}

	/**
	 * Checks matchability per node again, then rejects the first node whose payload already has an
	 * enabled rule; an empty list gives true.
	 */
	private boolean X_hasNoNodeWithExistingRule(List<MessageFieldNode> nodes) {
		for (MessageFieldNode node : nodes) {
			if (!RuleCacheUtils.isRuleMatchable(node)) {
				return false;
			}

			// if there is a rule already, we should not enable this 'add new rule' action
			if (RuleCacheRegistry.getInstance().isEnabledOnPayload(node)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog's owner window is found from the parent component given to the constructor.
		RuleDialog.showAddDialog(GeneralGUIUtils.getWindowForParent(m_parent), getNodes(), getTree());
	}
}
