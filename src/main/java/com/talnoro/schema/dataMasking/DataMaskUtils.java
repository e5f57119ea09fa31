/*
 * Reads, applies, adds and removes data masks on message field nodes. Each mask is a Rule holding
 * a FieldActionGroup, stored per node in the RuleCacheRegistry singleton under a schema-specific
 * or a global matching context, and looked up under the DATA_MASKING context. Adding and deleting
 * first check the current user's create, modify or delete permission against
 * DataMaskConstants.PERMISSION_ID, and do nothing when it is missing. processMasks walks a node
 * tree and runs each node's masking actions with a context that wraps one shared value provider.
 */
package com.talnoro.schema.dataMasking;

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

/**
 * Gives access to functionality for 'masking' schemas. 
 */
public final class DataMaskUtils {

  /**
   * Only static helpers; no instances.
   */
  private DataMaskUtils() {}
  
  /**
   * Determines if the given node is masked.
   * 
   * @param node the node
   * @param deep Whether to check all the children (and descendants) or just 
   *  the given node.
   * 
   * @return false if no masks are applied to this node.  Returns true
   *  if one or more masks is applied to the given node or any of it's
   *  descendants if <code>deep</code> is true.
   */
  public static boolean isMasked(MessageFieldNode node, boolean deep) {
    // An enabled rule on this node's own payload counts as a mask, so the children are not
    // searched.
    if (RuleCacheRegistry.getInstance().isEnabledOnPayload(node, DataMaskRuleMatchingContexts.DATA_MASKING)) {
      return true;
    }
    
    // Depth-first search that stops at the first masked descendant; a node with no children falls
    // through to false.
    if (deep) {
      for (MessageFieldNode n : node.getChildren()) {
        if (isMasked(n, deep)) {
          return true;
        }
      }
    }
    
    return false;
  }

  /**
   * Applies the masks to the given node and it's children - so only perform this on the topmost of the nodes of interest 
   * whose masks should be processed.
   * @param node
   * @param provider
   */
  public static void processMasks(MessageFieldNode node, DataMaskValueProvider provider) {
    
    // Null when the node has no masking rule, and then only the children are processed.
    FieldActionGroup action = getMaskingFieldActionGroup(node);
    if (action != null) {
      // A new context is made per node, but every node shares the same provider, so provider state
      // carries across the whole tree. The result set and input node are passed as null, so the
      // group's actions must not depend on them.
      action.process(new DataMaskFieldActionProceesingContext(provider), null, node, null);
    }
    
    // Children are visited even when the parent had no mask. Calling this on both a parent and its
    // child would mask the child twice, which is why only the topmost node should be passed.
    for (MessageFieldNode n : node.getChildren()) {
      processMasks(n, provider);
    }
  }

  /**
   * Wraps the enabled rule's group in a new FieldActionGroup, or returns null when no rule is
   * found for the node.
   */
  public static FieldActionGroup getMaskingFieldActionGroup(MessageFieldNode node) {
    FieldActionGroup action = null;
    Rule rule = RuleCacheRegistry.getInstance().getEnabledRuleOnPayload(node, DataMaskRuleMatchingContexts.DATA_MASKING);
    if (rule != null) {
      action = new FieldActionGroup(rule.getFieldActionGroup());
    }
    return action;
  }

  /**
   * Indicates whether the given node could have masking applied to it.
   * 
   * @param node
   * @return
   */
  public static boolean canMask(MessageFieldNode node) {
    // Null nodes and whole-message nodes are not maskable; every other node is.
    if (node == null) {
      return false;
    }

    if (node.isMessage()) {
      return false;
    }

    return true;
  }

  /**
   * Adds a mask to the given node.
   * 
   * @param node the node to mask.
   * @param faGroup The field action group describing the mask.
   * @param schemaSpecific true if this mask only applies to this schema
   */
  public static void addMask(MessageFieldNode node, FieldActionGroup faGroup, boolean schemaSpecific) {
    // Unlike deleteMask, a null node is rejected outright instead of reaching the registry.
    if (node == null) {
      throw new IllegalArgumentException("node cannot be null"); //$NON-NLS-1$
    }
    
    // The required permission depends on the node's own state (deep is false, so a masked child
    // does not count): MODIFY to replace an existing mask, CREATE for a new one. For example, an
    // unmasked node and a user with MODIFY but not CREATE gives no change and no error.
    if ((isMasked(node, false) && checkPermissions(PermissionCategory.MODIFY) ||
        (!isMasked(node, false) && checkPermissions(PermissionCategory.CREATE)))) {
      // A null faGroup makes createRule return null, which is the same null rule deleteMask
      // stores.
      setMask(node, faGroup, schemaSpecific);
    }
  }
  
  /**
   * Deletes the mask from the given node.
   * 
   * @param node the node from which to remove the mask
   */
  public static void deleteMask(MessageFieldNode node) {
    // The permission is checked first. A node without its own mask is left as it is, so deleting
    // twice is harmless.
    if (checkPermissions(PermissionCategory.DELETE) && isMasked(node, false)) {
      // The scope flag comes from the existing rule's contexts, so a schema-specific mask is
      // cleared in its own scope.
      setRule(node, null, isSchemaSpecific(node), DataMaskRuleMatchingContexts.DATA_MASKING);
    }
  }
  
  /**
   * Shows the permissions dialog
   */
  public static void showPermissionsDialog(Component parent, PermissionCategory permission, String msgPrefix) {
    // The category is upper-cased before it is placed into the localized message.
    String message = MessageFormat.format(
        GHMessages.DataMaskUtils_notHaveDataMaskPermission, permission.toString().toUpperCase());
    
    // The prefix is joined directly, with no separator added, so it must carry its own trailing
    // space or punctuation.
    GeneralGUIUtils.showOkDialog(parent, msgPrefix == null ? message : msgPrefix + message);
  }
  
  /**
   * Verifies that the current user has the correct permissions.
   * 
   * @param capability the capability to query
   * @return true if the user has the appropriate permissions.
   */
  public static boolean checkPermissions(PermissionCategory capability) {
    // Every category other than CREATE, MODIFY and DELETE is refused.
    switch (capability) {
      case CREATE: return PermissionUtils.canCreate(DataMaskConstants.PERMISSION_ID);
      case MODIFY: return PermissionUtils.canModify(DataMaskConstants.PERMISSION_ID);
      case DELETE: return PermissionUtils.canDelete(DataMaskConstants.PERMISSION_ID);
      default: return false;
    }
  }
  
  
// -------------------------------- Private Methods --------------------------------------------------------
  
  private static void setMask(MessageFieldNode node, FieldActionGroup faGroup, boolean schemaSpecific) {
    setRule(node, createRule(node, faGroup, schemaSpecific), schemaSpecific);
  }

  /**
   * The node argument is not read; the rule depends only on the group and the scope.
   */
  private static Rule createRule(MessageFieldNode node, FieldActionGroup faGroup, boolean schemaSpecific) {
    Rule rule = null;
    if (faGroup != null) {
      // The new rule is given exactly one context, schema or global, chosen by schemaSpecific.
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

  /**
   * For example, true gives SCHEMA_DATA_MASK and false gives GLOBAL_DATA_MASK; addMask and setRule
   * both rely on this mapping.
   */
  private static RuleMatchingContext getMatchingContext(boolean schemaSpecific) {
    if (schemaSpecific) {
      return DataMaskRuleMatchingContexts.SCHEMA_DATA_MASK;
    }
    return DataMaskRuleMatchingContexts.GLOBAL_DATA_MASK;
  }

  /**
   * Only called from deleteMask once isMasked has confirmed a rule, so an enabled rule is
   * expected. A rule without the SCHEMA_DATA_MASK context is treated as global.
   */
  private static boolean isSchemaSpecific(MessageFieldNode node) {
    return RuleCacheRegistry.getInstance().getEnabledRuleOnPayload(node, DataMaskRuleMatchingContexts.DATA_MASKING)
           .getContexts().contains(DataMaskRuleMatchingContexts.SCHEMA_DATA_MASK);
  }
  
}
