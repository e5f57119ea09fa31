package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.repeating.ChunkSplitter;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.ExpandedFieldEqualityAction;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.value.ExpandedValueAction;
import com.talnoro.fieldactions.value.messageChildrenAction.MessageChildrenAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.lang.Functions;
import com.talnoro.lang.GenerateIterable;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.node.INode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

public class MessageFieldNodes {
    public static final Predicate<FieldAction> ENABLED = new Predicate<FieldAction>() {
        @Override
        public boolean apply(FieldAction action) {
            return action.isEnabled();
        }
    };

    public static final Function<MessageFieldNode, String> EXPRESSION = new Function<MessageFieldNode, String>() {
        @Override
        public String apply(MessageFieldNode node) {
            return node.getExpression();
        }
    };
    public static final Predicate<MessageFieldNode> PUBLISHER = new Predicate<MessageFieldNode>() {
        @Override
        public boolean apply(MessageFieldNode node) {
            return node.isPublisher();
        }
    };

    /**
     * Copies the attribute values of one field action to another provided that
     * they are of the same type.
     *
     * @param fromAction
     *            from action.
     * @param toAction
     *            to action.
     */
    public static void copyAction( final FieldAction fromAction,
                                   final FieldAction toAction ) {
        toAction.setEnabled(fromAction.isEnabled());
        toAction.setName(fromAction.getName());

        if(fromAction instanceof TagExpressionAction &&
           toAction instanceof TagExpressionAction){
            ((TagExpressionAction)toAction).setExpression(((TagExpressionAction)fromAction).getExpression());
            ((TagExpressionAction)toAction).setUseTags(((TagExpressionAction)fromAction).isUseTags());
        }
    }

    /**
     * Ensures that a leaf node has a valid modify action, converting between
     * value and expanded value actions as needed.
     *
     * @param expandProps
     *            the field expander properties of the node, or null.
     * @param fieldActionGroup
     *            the node's field actions.
     */
    public static void ensureLeafModifyActions(final FieldExpanderProperties expandProps,
            final FieldActionGroup fieldActionGroup) {

        boolean foundValidModifyAction = false;

        // Walks backwards because removing or replacing an action shifts the positions after it; a
        // forward index would skip the next entry.
        for (int i = fieldActionGroup.size() - 1; i >= 0; i--) {
            FieldAction action = fieldActionGroup.get(i);

            // Only actions with outer type 0 are handled here; the rest of the group is left as it
            // is.
            if (action.getOuterType() == FieldAction.VALUE) {

                // Action types 100 and 101 are dropped from leaf nodes, and do not count as a
                // valid modify action.
                if (action.getActionType() == 101 || action.getActionType() == 100) {
                    fieldActionGroup.remove(action);
                } else if (expandProps != null && action.getActionType() == 0) {
                    
                    // Converts a plain value action to an expanded value action by saving its
                    // state and restoring it into the new action, so the expression and flags
                    // carry over. The new action takes the old one's place.
                    Config config = new SimpleXMLConfig();
                    action.saveState(config);
                    ExpandedValueAction xmlAction = new ExpandedValueAction();
                    xmlAction.restoreState(config);
                    
                    fieldActionGroup.addUniqueActionReplaceAction(xmlAction, action);
                    foundValidModifyAction = true;
                }
                else if (expandProps == null && action.getActionType() == 4) {
                    // The reverse conversion: a node without expander properties cannot keep an
                    // expanded value action, so it becomes a plain value action with the same
                    // saved state.
                    Config config = new SimpleXMLConfig();
                    action.saveState(config);
                    ValueAction valAction = new ValueAction();
                    valAction.restoreState(config);
                    
                    fieldActionGroup.addUniqueActionReplaceAction(valAction, action);
                    foundValidModifyAction = true;
                }
                else {
                    // Any other outer-type-0 action counts as valid and is kept unchanged.
                    foundValidModifyAction = true;
                }
            }
        }

        // If nothing valid survived, a default is inserted at the front. It matches the expander
        // state: expanded value with properties, plain value without.
        if (!foundValidModifyAction) {
            if (expandProps != null) {
                ExpandedValueAction valAct = new ExpandedValueAction();
                fieldActionGroup.addFirstFieldAction(valAct);

            } else {
                ValueAction valAction = new ValueAction();
                fieldActionGroup.addFirstFieldAction(valAction);
            }
        }
    }

    /**
     * Ensures that if there is a leaf node then it should also have a valid
     * primary action.
     *
     * @param expandProps
     *            the field expander properties of the node, or null.
     * @param fieldActionGroup
     *            the node's field actions.
     */
    public static void ensureLeafPrimaryAction(final FieldExpanderProperties expandProps,
            final FieldActionGroup fieldActionGroup) {
        // Any action with outer type 0 is enough; its kind is not checked here, unlike in
        // ensureLeafModifyActions.
        for (FieldAction fa : fieldActionGroup) {
            if (fa.getOuterType() == FieldAction.VALUE) {
                return;
            }
        }

        if (expandProps != null) {
            ExpandedValueAction valAct = new ExpandedValueAction();
            fieldActionGroup.addFirstFieldAction(valAct);
        } else {
            ValueAction valAct = new ValueAction();
            fieldActionGroup.addFirstFieldAction(valAct);
        }
    }

    /**
     * Ensure that any leaf node has validate actions for name, type and
     * equality.
     */
    public static void ensureLeafValidateActions(MessageFieldNode node,
            FieldActionGroup fieldActionGroup) {

        boolean foundName = false;
        boolean foundType = false;
        boolean foundOther = false;

        // Runs backwards for the same reason as the modify pass: removing or replacing an entry
        // must not shift entries that are still to be visited.
        for (int i = fieldActionGroup.size() - 1; i >= 0; i--) {
            FieldAction action = fieldActionGroup.get(i);

            if (action.getOuterType() == FieldAction.VALIDATE) {
                // Validate types 100 to 103 do not belong on a leaf and are removed without
                // setting any flag.
                if (action.getActionType() == 100
                        || action.getActionType() == 101
                        || action.getActionType() == 102
                        || action.getActionType() == 103) {
                    fieldActionGroup.remove(action);
                } else if (action.getActionType() == 5) {
                    foundName = true;
                    
                } else if (action.getActionType() == 6) {
                    foundType = true;
                    
                } else {
                    
                    // expanded nodes need the expanded equality action
                    if(node.getFieldExpanderProperties() != null){
                        
                        if(action.getActionType() == 0){

                            Config config = new SimpleXMLConfig();
                            action.saveState(config);
                            ExpandedFieldEqualityAction xmlAction = new ExpandedFieldEqualityAction();
                            xmlAction.restoreState(config);
                            fieldActionGroup.addUniqueActionReplaceAction(xmlAction, action);

                            foundOther = true;
                        }
                        else if(action.getActionType() == 7){
                            foundOther = true;
                        }
                    }
                    else{
                        
                        if(action.getActionType() == 7){
                            Config config = new SimpleXMLConfig();
                            action.saveState(config);
                            EqualityAction eqAction = new EqualityAction();
                            eqAction.restoreState(config);
                            

                            fieldActionGroup.addUniqueActionReplaceAction(eqAction, action);

                            foundOther = true;
                        }
                        else{
                            // Any other validate action on a node that is not expanded counts as
                            // the equality slot, so no default is added. On an expanded node only
                            // types 0 and 7 count.
                            foundOther = true;
                        }
                    }           
                }
            }
        }

        // Missing name and type checks are appended at the end. A missing equality check is put
        // first. All three take the node's validate-enabled default.
        if (!foundName) {
            NameAction nameAction = new NameAction();
            nameAction.setEnabled(node.getValidateEnabledDefault());
            fieldActionGroup.add(nameAction);
        }
        if (!foundType) {
            TypeAction typeAction = new TypeAction();
            typeAction.setEnabled(node.getValidateEnabledDefault());
            fieldActionGroup.add(typeAction);
        }
        if (!foundOther) {
            if (node.getFieldExpanderProperties() != null) {
                ExpandedFieldEqualityAction equalAction = new ExpandedFieldEqualityAction();
                equalAction.setEnabled(node.getValidateEnabledDefault());
                fieldActionGroup.addFirstFieldAction(equalAction);
            } else {
                EqualityAction eqAction = new EqualityAction();
                eqAction.setEnabled(node.getValidateEnabledDefault());
                fieldActionGroup.addFirstFieldAction(eqAction);
            }
        }
    }

    /**
     * Remove null or blank modify actions
     *
     * @param group
     */
    public static void removeEmptyActions(final FieldActionGroup group) {
        // The loop works on a separate group holding only the modify actions, while removal is
        // done on the original group, so the index stays valid.
        final FieldActionGroup modifyGroup = group
                .getActionsOfType(FieldAction.VALUE);
        for (int i = modifyGroup.size() - 1; i >= 0; i--) {
            FieldAction action = modifyGroup.get(i);
            boolean delete = false;

            if (action == null) {
                delete = true;

            } else if (action.getActionType() != 5
                    && action.getActionType() != 0) {
                if (action instanceof TagExpressionAction) {
                    if (StringUtils.isEmpty(((TagExpressionAction) action)
                            .getExpression())) {
                        delete = true;
                    }
                }
            }

            if (delete) {
                group.remove(action);
            }
        }
    }

    static void ensureMessageValidateActions(MessageFieldNode node,
            FieldActionGroup fieldActionGroup) {
        boolean foundMessage = false;
        boolean foundName = false;
        boolean foundType = false;

        // The meta type decides which message validator fits: type 101 for "Element" nodes, type
        // 100 for all others.
        String metaInfo = SchemaNodeUtils.convertMetaType(node);
        
        // keep the fitting validate actions and remove the rest
        for (Iterator<FieldAction> i = fieldActionGroup.iterator(); i.hasNext();) {
            FieldAction action = i.next();
            if (action.getOuterType() == FieldAction.VALIDATE) {

                if(!"Element".equals(metaInfo)
                        && action.getActionType() == 100){
                    foundMessage = true;

                } else if("Element".equals(metaInfo)
                        && action.getActionType() == 101){
                    foundMessage = true;

                }
                else if (action.getActionType() == 8
                        || action.getActionType() == 9
                        || action.getActionType() == 102
                        || action.getActionType() == 103) {
                    foundMessage = true;
                } else if (action.getActionType() == 5) {
                    foundName = true;
                } else if (action.getActionType() == 6) {
                    foundType = true;
                } else {
                    // Removes the current action through the iterator, so the loop can go on
                    // without a concurrent-modification failure. Validate actions that do not fit
                    // are dropped, including a 100/101 that does not match the meta type.
                    i.remove();
                }
            }
        }

        // The default validator follows the same split: ElementValidateAction for "Element",
        // MessageValidateAction otherwise. It goes first in the group.
        if (!foundMessage) {
            MessageValidateAction valAction = null;
            if("Element".equals(metaInfo)){
                valAction = new ElementValidateAction();
                valAction.setEnabled(node.getValidateEnabledDefault());
            }else{
                valAction = new MessageValidateAction();
                valAction.setEnabled(node.getValidateEnabledDefault());
            }
            fieldActionGroup.addFirstFieldAction(valAction);
        }

        if (!foundName) {
            NameAction nameAction = new NameAction();
            nameAction.setEnabled(node.getValidateEnabledDefault());
            fieldActionGroup.add(nameAction);
        }
        if (!foundType) {
            TypeAction typeAction = new TypeAction();
            typeAction.setEnabled(node.getValidateEnabledDefault());
            fieldActionGroup.add(typeAction);

        }
    }

    /**
     * Set the value as expression on the first modify tag expression action
     * @param fieldActionGroup
     * @param value
     * @return true if such an action was found
     */
    public static boolean setValueOnActions(final FieldActionGroup fieldActionGroup, Object value) {
        for(FieldAction fa : fieldActionGroup){
            // Only the first tag-expression action with outer type 0 is changed. A null value
            // clears the expression, and anything else is stored as its toString().
            if(fa instanceof TagExpressionAction && fa.getOuterType() == FieldAction.VALUE){
                if(value != null){
                    ((TagExpressionAction)fa).setExpression(value.toString());
                }else{
                    ((TagExpressionAction)fa).setExpression(null);
                }

                return true;
            }
        }

        return false;
    }

    public static void ensureMessageModifyActions(
            final FieldActionGroup fieldActionGroup) {
        boolean foundMessage = false;

        // keep the fitting modify actions and remove the rest
        for (Iterator<FieldAction> i = fieldActionGroup.iterator(); i.hasNext();) {
            FieldAction action = i.next();
            if (action.getOuterType() == FieldAction.VALUE) {
                // Message nodes keep modify types 100, 101 and 5. Every other modify action is
                // removed, and a MessageChildrenAction is added first if none is left.
                if (action.getActionType() == 101
                        || action.getActionType() == 5
                        || action.getActionType() == 100) {
                    foundMessage = true;
                } else {
                    i.remove();
                }
            }
        }

        if (!foundMessage) {
            MessageChildrenAction modAction = new MessageChildrenAction();
            fieldActionGroup.addFirstFieldAction(modAction);
        }
    }

    public static void ensureMessagePrimaryAction(final FieldActionGroup fieldActionGroup) {
    	// Unlike ensureMessageModifyActions, this only adds a default when there is no
    	// outer-type-0 action at all, and removes nothing.
    	if (fieldActionGroup.getActionsOfType(FieldAction.VALUE).isEmpty()) {
    		fieldActionGroup.addFirstFieldAction(new MessageChildrenAction());
    	}
    }

    /**
     * Get the names into a hierarchy up to the root.
     */
    public static Iterable<String> getNamesToRoot(final MessageFieldNode node) {
        // The sequence starts at node itself and follows getParent, so the names run leaf first,
        // root last.
        return new GenerateIterable<MessageFieldNode, String>(node) {
            @Override
            protected String valueOf(MessageFieldNode cursor) {
                return cursor.getName();
            }

            @Override
            protected MessageFieldNode next(MessageFieldNode cursor) {
                return cursor.getParent();
            }

        };
    }

    public static MessageFieldNode getNodeWithName(Collection<MessageFieldNode> nodes, String... names) {
        // Returns the first node in collection order whose name is any of the names. Duplicate
        // names do no harm, and with no names the result is always null.
        Set<String> namesSet = new HashSet<>(Arrays.asList(names));

        for (MessageFieldNode node : nodes) {
            if (namesSet.contains(node.getName())) {
                return node;
            }
        }
        
        return null;
    }

    public interface NodeFilter extends Predicate<MessageFieldNode> {

        @Override
        boolean apply(MessageFieldNode node);
    }

    /**
     * The list runs from node up to the root. A null node gives an empty list.
     */
    public static List<MessageFieldNode> getNodeListToRoot(final MessageFieldNode node, NodeFilter filter) {
        List<MessageFieldNode> ret = new ArrayList<MessageFieldNode>();

        MessageFieldNode current = node;
        while(current != null) {
            if (filter.apply(current)) {
                ret.add(current);
            }

            current = current.getParent();
        }
        return ret;
    }
    
    public static String getNodeFormatterDescription(MessageFieldNode fn) {
    	if (fn.getNodeFormatter() != null) {
    		String id = fn.getNodeFormatter();
            NodeFormatterManager manager = NodeFormatterManager.getInstance();
            if (manager.isNodeFormatterRegistered(id)) {
            	// For message formats the schema type's display name is preferred. If any link in
            	// the chain of properties, source and type is null, the result falls back to the
            	// registered descriptor name.
            	if (manager.isMessageFormat(id)) {
            		FieldExpanderProperties props = fn.getFieldExpanderProperties();
            		if (props != null) {
            			SchemaSource source = props.getSchemaSource();
            			if (source != null) {
            				SchemaType type = source.getType();
            				if (type != null) {
            					return new StringBuilder(" <b>{").append(type.getDisplayName()).append("}</b>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
            				}
            			}
            		}            		
            	}
            	
        		SchemaTypeDescriptor descriptor = manager.getDescriptor(id);

                return new StringBuilder(" <b>{").append(descriptor.getName()).append("}</b>").toString(); //$NON-NLS-1$ //$NON-NLS-2$            	
            }
            else {
            	return GHMessages.MessageFieldNodes_unSupportFormat;
            }
    	}

    	return ""; //$NON-NLS-1$
    }

    /**
     * 
     * @param node
     *            The node
     * @param names
     *            The names to follow down from the node, in order
     * @return the node reached by following the names, or null if one of
     *         them has no matching child.
     */
    public static MessageFieldNode getNodeAtPath(MessageFieldNode node, String... names) {
        // The names are followed one level at a time, picking the first child whose name matches.
        // With no names, node itself is returned.
        for (String name : names) {
            boolean found = false;
            for (MessageFieldNode child : node.getChildren()) {
                if (StringUtils.equals(name,child.getName())) {
                    node = child;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        return node;
    }

  public static MessageFieldNode createMessageNode(MessageFieldNode factoryNode, String name) {
    MessageFieldNode ret = factoryNode.createNewNode();
    ret.setName(name);
    ret.setType(NativeTypes.MESSAGE.getInstance());

    ensureActionDefaults(ret);
    return ret;
  }

  public static MessageFieldNode getRoot(MessageFieldNode node) {
    while (node.getParent() != null) {
      node = node.getParent();
    }
    return node;
  }

  public static MessageFieldNode create() {
	  return new MessageFieldNodeImpl();
  }
  
  public static MessageFieldNode create(final String name,
          final Type type) {
	  return new MessageFieldNodeImpl(name, type);
  }
  
  public static MessageFieldNode create(final String name, final Object value,
          final Type type) {
	  return new MessageFieldNodeImpl(name, value, type);
  }  
  
	/**
	 * This delegates to
	 * {@link #getEnabledTagReferences(MessageFieldNode, Set, Collection)}
	 * passing <code>null</code> for <code>fieldActionTypes</code>.
	 * 
	 * @see #getEnabledTagReferences(MessageFieldNode, Set, Collection)
	 */
	public static final void getEnabledTagReferences(final MessageFieldNode node,
			final Set<? super String> dependencies) {
		getEnabledTagReferences(node, dependencies, null);
	}

	/**
	 * This adds to <code>dependencies</code> with the names of all tags
	 * referenced by any enabled field-action on <code>node</code> or it's sub
	 * tree. If <code>fieldActionTypes</code> is not <code>null</code> then this
	 * method will only add tag names from field-actions of the same type as
	 * the members of <code>fieldActionTypes</code>.
	 */
	public static final void getEnabledTagReferences(final MessageFieldNode node,
			final Set<? super String> dependencies,
			final Collection<? extends Integer> fieldActionTypes) {
		// A null target set is ignored silently instead of failing.
		if (dependencies != null) {
			X_getEnabledTagReferences(node, dependencies, fieldActionTypes);
		}
	}

	/**
	 * Search the whole tree to find the schema names referenced by its nodes
	 */
	public static final Set<String> getReferencedSchemaNames(final MessageFieldNode node)
	{
		final Set<String> schemaNames = new HashSet<String>();
		X_getReferencedSchemaNames(node,schemaNames);
		return schemaNames;
	}


	/**
	 * This delegates to
	 * {@link #getTagValuesNow(MessageFieldNode, TagDataStore, Collection)}
	 * passing <code>null</code> for <code>fieldActionTypes</code>.
	 * 
	 * @see #getTagValuesNow(MessageFieldNode, TagDataStore, Collection)
	 */
	public static final TagDataStore getTagValuesNow(
			final MessageFieldNode node, final TagDataStore currentTags) {
		return getTagValuesNow(node, currentTags, null);
	}

	/**
	 * This determines what tags if any are referenced by any enabled
	 * field-action on <code>node</code> or it's subtree. If no tags are
	 * referenced then it returns null, otherwise a new tag data store
	 * containing the referenced tags is created and returned. If
	 * <code>fieldActionTypes</code> is not <code>null</code> then this method
	 * will only add tag names from field-actions of the same type as the
	 * members of <code>fieldActionTypes</code>.
	 */
	public static final TagDataStore getTagValuesNow(
			final MessageFieldNode node, final TagDataStore currentTags,
			final Collection<? extends Integer> fieldActionTypes) {
		final Set<String> refs = new LinkedHashSet<String>();

		getEnabledTagReferences(node, refs, fieldActionTypes);

		// Returns null, not an empty store, when nothing is referenced, so callers must check for
		// null. The linked set keeps tag names in first-seen order.
		return refs.size() > 0 ? new DefaultTagDataStore(currentTags, refs)
				: null;
	}

	/**
	 * This determines what tags if any are referenced by any enabled
	 * field-action on all nodes in to sub tree of the union of
	 * <code>node1</code> and <code>node2</code>. If no tags are referenced
	 * then it returns null, otherwise a new tag data store containing the
	 * required required tags is created and returned. If
	 * <code>fieldActionTypes</code> is not <code>null</code> then this method
	 * will only add tag names from field-actions of the same type as the
	 * members of <code>fieldActionTypes</code>.
	 */
	public static final TagDataStore getTagValuesNow(
			final MessageFieldNode node1, final MessageFieldNode node2,
			final TagDataStore currentTags,
			final Collection<? extends Integer> fieldActionTypes) {
		final Set<String> refs = new LinkedHashSet<String>();

		getEnabledTagReferences(node1, refs, fieldActionTypes);
		getEnabledTagReferences(node2, refs, fieldActionTypes);

		// The union of both subtrees is collected into one set, so a tag referenced by both
		// appears once.
		return refs.size() > 0 ? new DefaultTagDataStore(currentTags, refs)
				: null;
	}

	/**
	 * @param node
	 *            A node at the top of a sub tree to be search.
	 * @return <code>true</code> if an enabled action of type 2 is found in a
	 *         node in the subtree of <code>node</code> inclusive of
	 *         <code>node</code>.
	 */
	public static final boolean hasEnabledStoreActions(
			final MessageFieldNode node) {
		// Type 2 is checked against each action's getActionsOfType grouping. The search stops at
		// the first enabled match, checking the node before its subtree.
		for (final FieldAction action : node.getFieldActionGroup()
				.getActionsOfType(FieldAction.STORE)) {
			if (action.isEnabled()) {
				return true;
			}
		}

		for (final MessageFieldNode child : node.getChildren()) {
			if (hasEnabledStoreActions(child)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A node sub tree has an enabled action if this <code>node</code> or its
	 * child has any enabled supported actions. This include field actions and
	 * filter actions.
	 * 
	 * @return <code>true</code> if any enabled action is found in a node in
	 *         the subtree of <code>node</code> inclusive of <code>node</code>.
	 */
	public static boolean hasEnabledAction(MessageFieldNode node) {
		if (node == null) {
			return false;
		}
		// An action counts only when it is enabled and its category, as mapped for filter or field
		// actions, is among the node's supported categories.
		Predicate<FieldAction> isSupportedFilterAction = Predicates
				.compose(
						Predicates.in(node.getSupportedFieldActionCategories()),
						FieldActionCategories.MAP_BACK_FILTER_ACTIONS);
		Predicate<FieldAction> isSupportedFieldAction = Predicates
				.compose(
						Predicates.in(node.getSupportedFieldActionCategories()),
						FieldActionCategories.MAP_BACK_FIELD_ACTIONS);

		// If the list contains any enabled supported actions then
		// include this node and nodes below
		if (Iterables.any(node.getFieldActionGroup(), Predicates.and(
				FieldAction.PREDICATE_ENABLED, isSupportedFieldAction))
				|| Iterables.any(
						node.getFilterActionGroup(),
						Predicates.and(FieldAction.PREDICATE_ENABLED,
								isSupportedFilterAction))) {
			return true;
		}

		// If any child subtree contains enabled actions, include this node
		for (final MessageFieldNode child : node.getChildren()) {
			if (hasEnabledAction(child)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Whether <code>node</code> has an enabled field action of a type that
	 * validates its children (action types 7 and 100 to 103).
	 * 
	 * @return <code>true</code> if such an enabled action is found.
	 */
	public static final boolean isChildValidationEnabled(MessageFieldNode node) {

		for (final FieldAction fieldAction : node.getFieldActionGroup()) {

			if (fieldAction.isEnabled()) {
				switch (fieldAction.getActionType()) {
				case 7:
				case 100:
				case 101:
				case 102:
				case 103:
				{
					return true;
				}
				}
			}

		}

		return false;
	}
	
	public static final void checkPreEditAction(MessageFieldNode node, String schemaName) {
		if (schemaName != null) {
			// The schema source may swap in a different primary action before editing. The node is
			// flagged only when an action that is not equal to the current one is returned.
			SchemaSource ss = StaticSchemaProvider.getSchemaProvider().getSource(schemaName);
			if (ss != null) {
				FieldAction action = node.getPrimaryAction();
				if (action != null) {
					FieldAction nuAction = ss.getPreEditFieldAction(action);
					
					if (nuAction != null && !nuAction.equals(action)) {
						node.getFieldActionGroup().replace(action, nuAction);
						node.setPreEditAction(true);
					}
				}
			}
		}
	}
	
	/**
	 * @param node
	 *            A field node
	 * @param action
	 *            A field action
	 * @return <code>true</code> if <code>action</code> is the default field
	 *         action for that <code>node</code>
	 */
	public static final boolean isFieldActionDefault(MessageFieldNode node,
			FieldAction action) {
		// Message nodes treat an enabled type-100 modify action, and name or type checks in their
		// default enabled state, as defaults.
		if (node.isMessage() && action != null) {
			if (action.getOuterType() == FieldAction.VALUE) {
				if (action.getActionType() == 100
						&& action.isEnabled()) {
					return true;
				}
			} else if (action.getOuterType() == FieldAction.VALIDATE) {
				if (action.getActionType() == 5
						&& action.isEnabled() == node
								.getValidateEnabledDefault()) {
					return true;
				}
				if (action.getActionType() == 6
						&& action.isEnabled() == node
								.getValidateEnabledDefault()) {
					return true;
				}
			}
		} else if (action != null
				&& action.getOuterType() == FieldAction.VALIDATE) {
			
			if (action.getActionType() == 5
					&& action.isEnabled() == node
							.getValidateEnabledDefault()) {
				return true;
			}
			if (action.getActionType() == 0
					&& action.isEnabled() == node
							.getValidateEnabledDefault()) {
				
				// For leaves, a type-0 validate action is assumed to be an EqualityAction and
				// counts as default only when its expression is empty.
				if( ((EqualityAction)action).getExpression().equals("")){
					return true;
				}
			}
			else if (action.getActionType() == 6
					&& action.isEnabled() == node
							.getValidateEnabledDefault()) {
				return true;
			}	
		}
		return false;

	}

	public static final boolean isRoot(MessageFieldNode node) {
		// A node is a root when it is the top of a message or its parent is expanded.
		if(isRootOfMessage(node) == false &&
		   FieldExpanderUtils.isParentExpanded(node) == false){
			
			return false;
		}
			
		return true;
	}
  
  public static final boolean isRootOfMessage(MessageFieldNode node) {
    // Here a parent that is not a MessageFieldNode is also treated as no parent.
    if(!(node.getParent() == null ||
         !(node.getParent() instanceof MessageFieldNode))){
    	
    	return false;
    }
    
    return true;
  }
  
  public static final void setRuleLookupEnabled(MessageFieldNode node, boolean enable, boolean deep) {
	  node.setRuleLookupEnabled(enable);
      
      if(deep) {
          for(MessageFieldNode child : node.getChildren()) {
              setRuleLookupEnabled(child, enable, true);
          }
      }
  }
  
  /**
	 * Short circuits when a matching tag is found. Note. this does not
	 * determine all tags referenced in this node or the subtree, but whether
	 * any tag matching the predicate is referenced by any field action, the
	 * node processor and optionally the subtree.
	 * 
	 * @param node
	 *            The node at the root of a sub tree.
	 * @param predicate
	 *            A predicate which defines the tags.
	 * @param deep
	 *            If <code>true</code> then this subtree is explored.
	 *            Otherwise only the tags referenced by this node are
	 *            considered.
	 * @return <code>true</code> if any tag referenced by this node, or
	 *         optionally this sub-tree, matches the predicate
	 */
  public static final boolean visitTags(MessageFieldNode node, Predicate<? super String> predicate,
			boolean deep) {
      // Tags in the actions
      List<FieldAction> actions = new ArrayList<FieldAction>();
      actions.addAll(node.getFieldActionGroup());
      actions.addAll(node.getFilterActionGroup());
      
      for (FieldAction action : actions) {
            Set<String> local = new HashSet<String>();
            
            action.getTagNames(local);
            
            if (Iterables.any(local, predicate)) {
            	return true;
            }
      }

      // Tags in the processor
      Set<String> local = new HashSet<String>();
      MessageActionUtils.addTags(local, node.getNodeProcessor());
      
      if (Iterables.any(local, predicate)) {
      	return true;
      }

      if (deep) {
          for (MessageFieldNode fn : node.getChildren()) {
              if (visitTags(fn, predicate, deep)) {
            	  return true;
              }
          }
      }
      
      return false;
  }

	/**
	 * Both the dependencies and the dependents of each matching action go into the same set.
	 * fieldActionTypes is matched against the outer type, and null means every action.
	 */
	private static void X_getEnabledTagReferences(final MessageFieldNode node,
			final Set<? super String> dependencies,
			final Collection<? extends Integer> fieldActionTypes) {
		for (final FieldAction action : node.getFieldActionGroup()) {
			if (action.isEnabled()
					&& (fieldActionTypes == null || fieldActionTypes
							.contains(action.getOuterType()))) {
				action.getDependencies(dependencies);
				action.getDependents(dependencies);
			}
		}

		for (final MessageFieldNode child : node.getChildren()) {
			X_getEnabledTagReferences(child, dependencies, fieldActionTypes);
		}
	}

	private static void X_getReferencedSchemaNames(final MessageFieldNode node,
			final Collection<? super String> schemas) {
		final String schemaName = node.getSchemaName();
		if (schemaName != null) {
			schemas.add(schemaName);
		}
		for (final MessageFieldNode child : node.getChildren()) {
			X_getReferencedSchemaNames(child, schemas);
		}
	}
  
	/**
	 * Ensure we have the correct default field actions in the node's field action group
	 * @param node
	 */
	public static final void ensureActionDefaults(MessageFieldNode node) {
		node.ensureActionDefaults(node.getFieldActionGroup());
	}
	
	public static void doDepthFirstWalk(MessageFieldNode root,  Visitor<MessageFieldNode> visitor) {
        doDepthFirstWalk(root, visitor, Predicates.<MessageFieldNode>alwaysTrue());
	}
	
	public static void doDepthFirstWalk(MessageFieldNode root, Visitor<MessageFieldNode> visitor, Predicate<MessageFieldNode> includeBranch) {
        doDepthFirstSearch(root, Visitors.asPredicate(visitor, false), includeBranch);
	}
	
	/**
	 * Does a depth-first traversal order to find node.
	 */
	public static MessageFieldNode doDepthFirstSearch(MessageFieldNode root, Predicate<MessageFieldNode> searchCriteria){		
	    return doDepthFirstSearch(root, searchCriteria, Predicates.<MessageFieldNode>alwaysTrue());
	}    
	
	public static void doDepthFirstSearch(MessageFieldNode root, 
			Predicate<MessageFieldNode> searchCriteria, Visitor<MessageFieldNode> onFound) {
		
		doDepthFirstSearch(root, searchCriteria, Predicates.<MessageFieldNode>alwaysTrue(), onFound);
	}
  
  private static void doDepthFirstSearch(MessageFieldNode root, 
	                                     Predicate<MessageFieldNode> searchCriteria, Predicate<MessageFieldNode> includeBranch, Visitor<MessageFieldNode> onFound) {
    
    // When includeBranch rejects a node, that node and its whole subtree are skipped, even if a
    // descendant would match. Every match is visited, not only the first.
    if (includeBranch.apply(root)) {
      if (searchCriteria.apply(root)) {
        onFound.visit(root);
      }
      
      for (MessageFieldNode child : root.getChildren()) {
    	  doDepthFirstSearch(child,searchCriteria, includeBranch, onFound);
      }
    }
  }

  /**
   * Does a depth-first traversal order to find node.
   */
  public static MessageFieldNode doDepthFirstSearch(MessageFieldNode root, Predicate<MessageFieldNode> searchCriteria, Predicate<MessageFieldNode> includeBranch){
    MessageFieldNode result = null;

    // Children are searched in order, and the first match in pre-order wins.
    if (includeBranch.apply(root)) {
      if (searchCriteria.apply(root)) {
        return root;
      }

      for (MessageFieldNode child : root.getChildren()) {
        result = doDepthFirstSearch(child, searchCriteria, includeBranch);

        if (result != null) {
          break;
        }
      }
    }

    return result;
  }
	
	public static void doBreadthFirstWalk(MessageFieldNode root,  Visitor<MessageFieldNode> visitor) {
        doBreadthFirstWalk(root, visitor, Predicates.<MessageFieldNode>alwaysTrue());
	}
	
	public static void doBreadthFirstWalk(MessageFieldNode root, Visitor<MessageFieldNode> visitor, Predicate<MessageFieldNode> includeBranch) {
        doBreadthFirstSearch(root, Visitors.asPredicate(visitor, false), includeBranch);
	}
	
	/**
	 * Does a breadth-first traversal order to find node.
	 */
	public static MessageFieldNode doBreadthFirstSearch(MessageFieldNode root,
			Predicate<MessageFieldNode> searchCriteria) {
		return doBreadthFirstSearch(root, searchCriteria, Predicates
				.<MessageFieldNode> alwaysTrue());
	}

	/**
	 * Does a traversal in a breadth order search to find node.
	 */
	public static MessageFieldNode doBreadthFirstSearch(MessageFieldNode root,
			Predicate<MessageFieldNode> searchCriteria,
			Predicate<MessageFieldNode> includeBranch) {

		// The FIFO queue gives level order: every node at one depth is tested before any child
		// below it.
		Queue<MessageFieldNode> queue = new LinkedList<MessageFieldNode>();
		queue.offer(root);
		
		while (queue.isEmpty() == false) {
			
			MessageFieldNode candidateNode = queue.poll();
			
			if (includeBranch.apply(candidateNode)) {
				if (searchCriteria.apply(candidateNode)) {
					return candidateNode;
				}

				queue.addAll(candidateNode.getChildren());
			}
		}

		return null;
	}

  public static MessageFieldNode getChildByAssocDefId(MessageFieldNode node,
                                                      String assocDefId) {
    for (MessageFieldNode child : node.getChildren()) {
      if (StringUtils.equals(assocDefId, child.getAssocDefID())) {
        return child;
      }
    }
    return null;
  }

  public static Type getCollapsedType(final MessageFieldNode node) {
    Type collapsed = node.getCoreType();

    if (collapsed == null) {
      return node.getType();
    } else {
      return collapsed;
    }
  }

  public static boolean isExpanded(MessageFieldNode node) {
    if(node != null && node.isExpanded()){
      return true;
    }
    return false;
  }

  
  /**
   * Gets the descendent with the name specified by the name list under the 'root' node.
   * @param root
   * @param names
   */
  public static MessageFieldNode getChildByName(MessageFieldNode root, String... names) {
	  
	  Collection<Predicate<MessageFieldNode>> predicates = Functions.transform(names, new Function<String, Predicate<MessageFieldNode>>() {
		@Override
		public Predicate<MessageFieldNode> apply(final String from) {
			return Predicates.compose(Predicates.equalTo(from), GET_NAME);
		}
	  });
	  return getChildByPredicate(root, new ArrayList<Predicate<MessageFieldNode>>(predicates));
  }
  
  /**
   * Gets the descendent matching the predicates specified by the predicate list under the 'root' node.
   * @param root
   * @param predicates
   */
  @SafeVarargs
public static MessageFieldNode getChildByPredicate(MessageFieldNode root, Predicate<MessageFieldNode>... predicates) {
	  return getChildByPredicate(root, Arrays.asList(predicates));
  }
  
  /**
   * Gets the first descendent whose i-th ancestor below 'root' matches the predicate at the i-th position
   * @param root
   * @param predicates
   */
  public static MessageFieldNode getChildByPredicate(MessageFieldNode root, List<Predicate<MessageFieldNode>> predicates) {
	  if (root == null) {
		  return null;
	  }
	  // Each predicate is matched against one level in turn, and a failed branch falls back to
	  // later siblings. An empty list throws from get(0), and a null root gives null.
	  Predicate<MessageFieldNode> p = predicates.get(0);
	  for (MessageFieldNode child: root.getChildren()) {
		  if (p.apply(child)) {
			  if (predicates.size() == 1) {
				  return child;
			  }
			  MessageFieldNode r = getChildByPredicate(child, predicates.subList(1, predicates.size()));
			  if (r != null) {
				  return r;
			  }
		  }
	  }
	  return null;
  }
  
  /**
   * Walks up the parent tree of the given node until a node with a repeating chunk splitter is found. If such a node exists it
   * returns its ChunkSplitter, otherwise it returns null.
   * 
   * @param node
   *        - Can be null.
   */
  public static ChunkSplitter getParentRepeatingChunkSplitter(MessageFieldNode node) {
    if (node == null) {
      return null;
    }

    // The walk starts at the parent, so the node's own splitter is never returned.
    while ((node = node.getParent()) != null) {
      if (node.getRepeatingChunkSplitter() != null) {
        return node.getRepeatingChunkSplitter();
      }
    }

    return null;
  }
  
  public static boolean isAncestor(MessageFieldNode ancestor, MessageFieldNode parent){
	  // Uses identity and checks parent itself first, so a node counts as its own ancestor.
	  if(ancestor == parent) {
		  return true;
	  }
	  
	  MessageFieldNode p = parent.getParent();
	  
	  if(p instanceof INode){
		  return isAncestor(ancestor, p);
	  }
	  
	  return false;
  }
  
  public static final class ToNextExpandedRoot implements Predicate<MessageFieldNode>{
	@Override
	public boolean apply(MessageFieldNode t) {
		if (t.getFieldExpanderProperties() != null) {
			return true;
		}
		
		return false;
	}
  }
  
  /**
   * Searches from the given node up through its parents. Ends when found, when 
   * the 'stop at' expression is true, or when it reaches the root.
   * 
   * @param node - Can't be null
   * @param searchCondition - The search predicate.
   * @param stop - The predicate which causes a walk and search to terminate at a node.
   * @return The node if found, null otherwise
   */
  public static MessageFieldNode searchToRoot(MessageFieldNode node, Predicate<MessageFieldNode> searchCondition, Predicate<MessageFieldNode> stop) {
    
    if (searchCondition == null) {
      throw new IllegalArgumentException("@searchCondition must be non null.");
    }

    if (node == null) {
      throw new IllegalArgumentException("@node must be non null.");
    }
    
    // The search condition is tested before the stop predicate, so a node that meets both is
    // returned. A null stop walks up to the root.
    do {
      if (searchCondition.apply(node)) {
        return node;
      }

      if (stop != null && stop.apply(node)) {
        break;
      }
    } while ((node = node.getParent()) != null);
    
    return null;
  }

  /**
   * Walks the tree from the given node towards the root, applying the visitor on 
   * each node and its siblings, until a node is a root according to {@link #isRoot(MessageFieldNode)}.
   * 
   * @param node - the starting node in an up only tree walk.
   * @param visitor - the visitor implementation to apply.
   * @param stop - not consulted by the walk.
   */
  private static void walkToRootIncludeSiblings(final MessageFieldNode node,
                                                final Visitor<MessageFieldNode> visitor,
                                                final Predicate<MessageFieldNode> stop) {
    MessageFieldNode n = node;
    while (n != null) {
      visitor.visit(n);
      // Siblings of the node where the walk stops are not visited. The walk stops at a root as
      // defined by isRoot, so it does not go beyond an expanded parent.
      if (isRoot(n) ||
          n.getParent() == null) {
    	  break;
      }

      for (MessageFieldNode child : n.getParent().getChildren()) {
    	  if (child != n) {
    		  visitor.visit(child);
    	  }
      }
      n = n.getParent();
    }
  }

  /**
   * @param node
   * @return the expression of the node for its field action group
   */
  public static String getPreciseExpression(MessageFieldNode node) {
    return node.getExpression(node.getFieldActionGroup());
  }
  
  public static MessageFieldNode cloneToDepth(MessageFieldNode node, int depth) {
   // A depth of -1 means a full deep clone. A depth of 0 gives only a shallow clone. For example,
   // depth 1 keeps direct children as shallow clones.
   if (depth == -1) {
      return node.cloneNode();
    }

    MessageFieldNode clone = node.cloneNodeShallow();

    if (depth > 0) {
      depth--;
      for(MessageFieldNode child : node.getChildren()) {
        clone.addChild(cloneToDepth(child, depth));
      }
    }
    return clone;
  }
  
  /**
   * Clones the node to the given depth and adds shallow clones of the XML
   * name-space declarations found on the node, its siblings, and its parents
   * and their siblings up to the root.
   * 
   * The clone is returned.
   */
  public static MessageFieldNode cloneXmlToDepth(final MessageFieldNode node, int depth) {
	  
	  final MessageFieldNode clone = cloneToDepth(node, depth);
	  
	  Visitor<MessageFieldNode> visitor = new Visitor<MessageFieldNode>() {
		  
		  private final Set<String> seenPrefixes = new HashSet<String>();

		  @Override
		  public void visit(final MessageFieldNode visited) {

			  // we want to skip the message node
			  if (visited.isMessage()) {
				  return;
			  }
			  
			  String name = visited.getName();
			  String nsPrefix = null;
			  // A bare "xmlns" declares the default namespace, recorded as an empty prefix. For
			  // any name containing "xmlns:", the prefix is the text after it, for example
			  // "a:xmlns:ns1" gives "ns1".
			  if ("xmlns".equals(name)) { //$NON-NLS-1$
				  nsPrefix = ""; //$NON-NLS-1$
			  } else {
				  final int i = name.indexOf("xmlns:"); //$NON-NLS-1$
				  if (i != -1) {
					  nsPrefix = name.substring(i + "xmlns:".length()); //$NON-NLS-1$
				  }
			  }
			  if (nsPrefix == null) {
				  // the node is not a name-space, no-op
				  return;
			  }
			  
			  // only the first declaration of each prefix met on the walk is cloned
			  if (seenPrefixes.add(nsPrefix)) {
				  clone.addChild(visited.cloneNodeShallow());
			  }
		  }
	  };
	  walkToRootIncludeSiblings(node, visitor, new ToNextExpandedRoot());
	  
	  return clone;
  }

  /**
   * This method returns true if the node or any of its ancestors is repeating,
   * else returns false.
   * @param node
   */
  public static boolean isWithinRepeatingContext(MessageFieldNode node) {
	  
	  MessageFieldNode n = node;
	  while (n != null) {
		  if (n.isRepeatingNode()) {
			  return true;
		  }
		  n = n.getParent();
	  }
  	  
  	  return false;
  }
  
  /**
   * Copies the attributes of <code>source</code> into the node <code>target</code>.
   */
  public static MessageFieldNode copyToFrom(final MessageFieldNode target, final MessageFieldNode source) {
	  if (source != null && target != null) {
		 target.copyOf(source);
	  }
	  
	  return target;
  }
  

  /**
   * Whether the parameter node has any optional children
   * 
   * @param parentNode
   * @return true if the parentNode has at least one optional child
   */
  public static boolean hasOptionalChild(MessageFieldNode parentNode) {
	  for(MessageFieldNode childNode : parentNode.getChildren()) {
		  if(childNode.isOptional()) {
			  return true;
		  }
	  }
	  return false;
  }

  /**
   * Resets the node: removes expanded children, the expander properties,
   * processor, formatter and content type, restores the core type and
   * rebuilds the default actions.
   */
  public static void clear(MessageFieldNode node) {
	  // Children are removed only when the node was expanded, because only then were they produced
	  // by the expander.
	  if (node.getFieldExpanderProperties() != null) {
		  node.removeAllChildren();
	  }
	  node.setFieldExpanderProperties(null);
	  node.setNodeProcessor(null);
	  node.setNodeFormatter(null);
	  node.setContentType(null);

	  Type type = node.getType();
	  // The core type, when set, is the type the node had before expansion. It is restored and
	  // then cleared.
	  if (node.getCoreType() != null) {
		  type = node.getCoreType();
		  node.setCoreType(null);
	  }
	  node.setExpression(null, type);

	  // Field actions are rebuilt from defaults, while filter actions are only cleared, since
	  // nothing puts back defaults for them.
	  node.getFieldActionGroup().clear();
	  ensureActionDefaults(node);
	  node.getFilterActionGroup().clear();
  }
    
  /**
   * Returns the metaType of the node, or, if that is not null and the
   * node has an assoc definition, the metaType of its assoc definition.
   */
  public static String getMetaType(MessageFieldNode metaType) {
      String m = metaType.getMetaType();
      // The assoc definition overrides only when the node has a meta type of its own. A null meta
      // type is returned as it is.
      if(m != null) {
        AssocDef assocDef = metaType.getAssocDef();
  
        if(assocDef != null) {
          m = assocDef.getMetaType();
        }
      }
    return m;
  }
  
  /**
   * Returns the path, using parent nodes, up to the node with a field-expander-properties. 
   * 
   * @param target is the node to start from
   * @return the nodes from below the node with field-expander-properties (excluded) down to the target (included)
   */
  public static List<MessageFieldNode> getPathUpToFieldExpanderProperties(MessageFieldNode target) {
  	// Stream.iterate never ends by itself; the walk stops at the first null parent or at the first
  	// node with expander properties, because the predicate rejects both. If the target itself has
  	// expander properties the result is empty.
  	return collectReversed(Stream.iterate(target, INode::getParent).iterator(),
       node -> node != null && node.getFieldExpanderProperties() == null,
       new ArrayList<MessageFieldNode>());
  }
      
  /**
   * Builds the list root-side first: recursion runs to the first element the predicate rejects,
   * then adds each element on the way back, so the collector ends in reverse iteration order.
   * Example: target C under B under A, where A has expander properties, gives [B, C]. Recursion
   * depth equals the path length.
   */
  private static <T, U extends Collection<? super T>> U collectReversed(final Iterator<T> iterator, final Predicate<T> add, final U collector)
  {
     
      if (iterator.hasNext()) {
         final T seed = iterator.next();
         if (add.apply(seed)) {
        	 collectReversed(iterator, add, collector);
             collector.add(seed);
         }
      }
      
      return collector;
  }
  
  public static MessageFieldNode cloneNodeToRoot(MessageFieldNode source) {  
    MessageFieldNode clone = source.cloneNode();
    MessageFieldNode target = clone;
    
    while (source.getParent() != null) {
    	MessageFieldNode sourceWalk = source.getParent();
        MessageFieldNode parent = sourceWalk.cloneNodeShallow(); 
        for(MessageFieldNode child : sourceWalk.getChildren()) {
          // Uses identity to find the branch already cloned. Siblings along the path are cloned
          // shallow, so only the starting node keeps its full subtree. The returned value is the
          // starting node's clone; its root is found through its parents.
          if (child ==  source) {
            parent.addChild(target);
          } else {
            parent.addChild(child.cloneNodeShallow());
          }
        }
      source = sourceWalk;
      target = parent; 
    }
    
    return clone;
  }
                          
  public static final class IsBlankPredicate implements Predicate<MessageFieldNode> {
  
	  Set<MessageFieldNode> notBlank = GeneralUtils.createIdentityHashSet();
	  
	  @Override
	  public boolean apply(MessageFieldNode node) {
  
		  // A child rejected during an earlier X_matches call is remembered, so when a walk
		  // reaches that child it answers false without rebuilding a blank node. Each such entry
		  // is consumed once, so a second query for the same node recomputes it.
		  if (notBlank.remove(node)) {
			  return false;
		  }
		  
		  // A node is blank when a fresh node of the same meta type and type has equal field and
		  // filter action groups, and every descendant is blank too.
		  return X_matches(node);
	  }
	  
	  private boolean X_matches(MessageFieldNode node) {
          // The blank reference gets only meta type and type, so the comparison depends on the
          // defaults that createNewNode and setExpression install.
          MessageFieldNode blank = node.createNewNode();
          blank.setMetaType(node.getMetaType());
          blank.setExpression(null, node.getType());
          if (!hasSameActions(blank, node)) {
              return false;
          }

		  for (final MessageFieldNode child : node.getChildren()) {
			  if (!X_matches(child)) {
				  // Only the first non-blank child is recorded; the loop returns at once, so later
				  // siblings are not checked.
				  notBlank.add(child);
				  return false;
			  }
		  }

		  return true;
	  }
      
      private boolean hasSameActions(MessageFieldNode o1, MessageFieldNode o2) {
          if (o1.getFieldActionGroup().equals(o2.getFieldActionGroup()) && o1.getFilterActionGroup().equals(o2.getFilterActionGroup())) {
              return true;
          }
          
          return false;
      }
  }
  
  public static class GetNodesVisitor implements Visitor<MessageFieldNode> {
      private final Collection<MessageFieldNode> nodes;
      private final Predicate<MessageFieldNode> predicate;

      public GetNodesVisitor(final Collection<MessageFieldNode> nodes) { 
          this(nodes, Predicates.<MessageFieldNode>alwaysTrue());
      }
      
      public GetNodesVisitor(final Collection<MessageFieldNode> nodes, final Predicate<MessageFieldNode> predicate) {
          this.nodes = nodes;
          this.predicate = predicate;
      }
        
      @Override
      public void visit(final MessageFieldNode visited) {
          if (predicate.apply(visited)) {
              nodes.add(visited);
          }
      }
  }
  
  private MessageFieldNodes() {
	  // disallow
  }
  
  /**
   * @return the name of the node.
   */
  public static Function<MessageFieldNode, String> GET_NAME = new Function<MessageFieldNode, String>() {
	@Override
	public String apply(MessageFieldNode from) {
		return from.getName();
	}
  };
}
