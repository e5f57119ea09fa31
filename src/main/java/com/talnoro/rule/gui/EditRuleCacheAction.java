/*
 * Action for a single node whose payload has an enabled rule. After the user confirms a switch to
 * the architecture perspective, it opens the rule cache view and selects that node's rule for the
 * default matching context.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContexts;

import java.awt.event.ActionEvent;
import java.util.List;

public class EditRuleCacheAction extends AbstractRuleAction {

	public EditRuleCacheAction(List<MessageFieldNode> nodes) {
		// No tree is passed because this action only navigates, so updateTreeNode does nothing
		// here.
		super(GHMessages.EditRuleCacheAction_editRule, nodes, null);

		setEnabled(X_canEnable(nodes));
	}

	private boolean X_canEnable(List<MessageFieldNode> nodes) {

		// getNodes() is the same list as nodes, because the superclass stored it first; any count
		// other than exactly one node disables the action.
		if (getNodes().size() == 1 && areAllNodesRuleMatchable(nodes)) {
			// only if there is a rule established of this node, this action is allowed
			if (RuleCacheRegistry.getInstance().isEnabledOnPayload(nodes.get(0))) {
				return true;
			}
		}

		return false;
	}

	private static final String ARCHITECTURE_PERSPECTIVE_ID = "architectureschool.perspective";
	private static final String SWITCH_ACTION_NAME = "editRuleCacheAction";
	private static final String SWITCH_MSG = GHMessages.EditRuleCacheAction_editRuleReqPerspectSwitch;

	/*
	* (non-Javadoc)
	*
	* @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	*/
	@Override
	public void actionPerformed(ActionEvent e) {

		// attempt to switch the perspective, request confirmation from the user
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The later steps run only when this returns true; otherwise the action does nothing more.
		boolean switchOkay = PerspectiveSwitcher.doSwitchUserConfirm(page, ARCHITECTURE_PERSPECTIVE_ID,
				SWITCH_ACTION_NAME, SWITCH_MSG);

		// if rule cache perspective activated, then attempt to pre-select the relevant rule in the tree view.
		if (switchOkay) {
			// The view is opened first and then looked up by the same id.
			page.showView("rule_cache_view");
			IViewPart view = page.findView("rule_cache_view");
			// If no part is found, or it is of another type, no rule is selected.
			if (view instanceof RuleCacheViewPart) {
				// Uses the first node, which X_canEnable made sure is the only one whenever the
				// action is enabled.
				Rule rule =
						RuleCacheRegistry.getInstance().getRuleOnPayload(getNodes().get(0), RuleMatchingContexts.DEFAULT);

				((RuleCacheViewPart) view).selectRule(rule);
			}
		}
	}
}
