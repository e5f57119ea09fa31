/*
 * Static helpers that connect message field nodes to data-masking rules held by RuleCacheRegistry.
 * They test whether a node or its subtree is masked, run each node's masking action group over a
 * tree with a shared value provider, and add or remove a node's rule after checking the matching
 * create, modify or delete permission. New rules are tagged schema-specific or global through
 * getMatchingContext.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.DataMaskFieldActionProceesingContext;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.impl.PermissionUtils;
import com.talnoro.rule.DataMaskRuleMatchingContexts;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContext;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Iterator;

public final class DataMaskUtils {
	private DataMaskUtils() {
		// utility class
	}

	public static boolean isMasked(MessageFieldNode node, boolean deep) {
		boolean result;
		if (RuleCacheRegistry.getInstance().isEnabledOnPayload(node, DataMaskRuleMatchingContexts.DATA_MASKING)) {
			result = true;
		} else if (deep) {
			// Deep search: returns true at the first child whose subtree is masked and false once
			// all children are checked; a leaf with no rule yields false.
			Iterator<MessageFieldNode> iterator = node.getChildren().iterator();
			do {
				if (!iterator.hasNext()) {
					return false;
				}
				MessageFieldNode n = iterator.next();
				if (isMasked(n, deep)) {
					return true;
				}
			} while (true);
		} else {
			result = false;
		}
		return result;
	}
	
	public static void processMasks(MessageFieldNode node, DataMaskValueProvider provider) {
		FieldActionGroup action = getMaskingFieldActionGroup(node);
		
		if (action != null) {
			// Each node gets a new processing context around the same provider; the result
			// collection and input node are passed as null.
			action.process(new DataMaskFieldActionProceesingContext(provider), null, node, null);
		}
		
		// Children are visited after their parent, depth-first, whether or not the parent had a
		// rule.
		for (MessageFieldNode n : node.getChildren()) {
			processMasks(n, provider);
		}
	}
	
	/**
	 * Returns a copy of the rule's action group, or null when the node has no enabled data-masking rule.
	 */
	public static FieldActionGroup getMaskingFieldActionGroup(MessageFieldNode node) {
		FieldActionGroup group = null;
		Rule rule = RuleCacheRegistry.getInstance().getEnabledRuleOnPayload(node, DataMaskRuleMatchingContexts.DATA_MASKING);
		if (rule != null) {
			group = new FieldActionGroup(rule.getFieldActionGroup());
		}
		return group;
	}
	
	public static boolean canMask(MessageFieldNode node) {
		if (node == null) {
			return false;
		}

		// Any non-null node that is not a whole message can be masked.
		return !node.isMessage();
	}

	public static void addMask(MessageFieldNode node, FieldActionGroup faGroup, boolean schemaSpecific) {
		if (node == null) {
			throw new IllegalArgumentException("node cannot be null");
		}

		// An existing mask needs MODIFY permission and a new one needs CREATE; without the needed
		// permission the call does nothing.
		if ((isMasked(node, false) && checkPermissions(PermissionCategory.MODIFY)) || 
		    (!isMasked(node, false) && checkPermissions(PermissionCategory.CREATE))) {
			setMask(node, faGroup, schemaSpecific);
		}
	}

	public static void deleteMask(MessageFieldNode node) {
		if (checkPermissions(PermissionCategory.DELETE) && isMasked(node, false)) {
			// Permission is checked first, and isSchemaSpecific is only reached once isMasked has
			// returned true for the node.
			setRule(node, null, isSchemaSpecific(node), DataMaskRuleMatchingContexts.DATA_MASKING);
		}
	}
	
	public static void showPermissionsDialog(final Component parent, PermissionCategory category, String text) {
		String action = null;
		action = MessageFormat.format(GHMessages.DataMaskUtils_notHaveDataMaskPermission, category.toString().toUpperCase());

		// When text is given, it is placed before the formatted permission message.
		GeneralGUIUtils.showOkDialog(parent, text == null ? action : text + action);
	}

	public static boolean checkPermissions(PermissionCategory category) {
		switch (category) {
		case CREATE:
			return PermissionUtils.canCreate(DataMaskConstants.PERMISSION_ID);
		case MODIFY:
			return PermissionUtils.canModify(DataMaskConstants.PERMISSION_ID);
		case DELETE:
			return PermissionUtils.canDelete(DataMaskConstants.PERMISSION_ID);
		// Categories other than create, modify and delete are always denied.
		default:
			return false;
		}
	}
	
	private static void setMask(MessageFieldNode node, FieldActionGroup faGroup, boolean schemaSpecific) {
		// The caller has already checked the modify or create permission.
		setRule(node, createRule(node, faGroup, schemaSpecific), schemaSpecific);
	}
	
	private static Rule createRule(MessageFieldNode node, FieldActionGroup faGroup, boolean schemaSpecific) {
		Rule rule = null;
		
		// A null group gives a null rule, which is then passed to setRuleOnPayload as is.
		if (faGroup != null) {
			rule = new Rule(RuleMatchingContexts.asSet(getMatchingContext(schemaSpecific)));
			rule.setFieldActionGroup(faGroup);
		}
		
		return rule;
	}
	
	private static void setRule(MessageFieldNode node, Rule rule, boolean schemaSpecific) {
		setRule(node, rule, schemaSpecific, getMatchingContext(schemaSpecific));
	}
	
	private static void setRule(MessageFieldNode node, Rule rule, boolean schemaSpecific, RuleMatchingContext matchingContext) {
		RuleCacheRegistry.getInstance().setRuleOnPayload(node, rule, schemaSpecific, RuleMatchingContexts.asSet(matchingContext));
	}
	
	private static RuleMatchingContext getMatchingContext(boolean schemaSpecific) {
		RuleMatchingContext matchingContext;
		if (schemaSpecific) {
			matchingContext =  DataMaskRuleMatchingContexts.SCHEMA_DATA_MASK;
		} else {
			matchingContext = DataMaskRuleMatchingContexts.GLOBAL_DATA_MASK;
		}
		return matchingContext;
	}
	
	private static boolean isSchemaSpecific(MessageFieldNode node) {
		Rule rule = RuleCacheRegistry.getInstance().getEnabledRuleOnPayload(node, DataMaskRuleMatchingContexts.DATA_MASKING);
		// Schema-specific when the enabled rule carries SCHEMA_DATA_MASK among its contexts;
		// otherwise the node's mask counts as global.
		return rule.getContexts().contains(DataMaskRuleMatchingContexts.SCHEMA_DATA_MASK);
	}
}
