/*
 * Static helpers that reshape subscriber field action groups. They put a primary comparison action
 * at the head of a group, convert value-setting actions into comparison actions, remove comparison
 * actions with empty expressions, and write a value into the chosen action. Actions are picked by
 * their outer type and action type codes. Outer type 1 is the group the existing comments call
 * comparison actions. Moving an action to the front is always done by removing it and then adding
 * it first.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3utils.message.repair.memento.FieldActionMementoPartFactory;
import com.talnoro.a3.a3utils.message.repair.memento.MementoUtils;
import com.talnoro.a3.a3utils.message.repair.memento.MessageFieldNodeMemento;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.ExpandedFieldEqualityAction;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.value.list.ListAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.type.Type;
import com.talnoro.utils.StringUtils;

import java.util.Iterator;

public class SubscriberMessageFieldNodes
{
    private SubscriberMessageFieldNodes() {
        // static helper class only
    }
    
    /**
     * Returns a subscriber node, so its actions come from the validation-enabled factory.
     */
    public static MessageFieldNode create(){
        return new SubscriberMessageFieldNode();
    }
    
    public static MessageFieldNode create(final String name, final Type type) {
        return new SubscriberMessageFieldNode(name, type);
    }
    
    /**
     * A FieldAction might have a state that is inappropriate for the currently selected node (
     *  e.g. the field is Nullable and there is a EqualityAction applied to it).
     *  This method returns a replacement action if one exists. Otherwise it returns null.
     * <p>
     * Note that there is potentially lost state if the validate action has some additional state; 
     * e.g. a schema id.
     * @param fieldAction
     * @param isNullValidation
     * @return
     */
    public static FieldAction replacementNullableAction(FieldAction fieldAction, boolean isNullValidation) {
        if(isNullValidation) {
            // With null validation, action types 0, 100 and 101 give a new IsNullEqualityAction.
            // Without it, type 8 gives a new EqualityAction. Any other type gives null.
            if(fieldAction.getActionType() == 0 || fieldAction.getActionType() == 100 
              || fieldAction.getActionType() == 101) {
                return new IsNullEqualityAction();
            }
        } else {
            if(!isNullValidation && fieldAction.getActionType() == 8) {
                return new EqualityAction();
            }
        }
        return null;
    }
    
    /**
     * Makes sure the provided FieldActionGroup starts with a primary comparison action. Nodes with field expander
     * properties use an expanded field equality action, created if none exists; other nodes get a disabled
     * equality action added if no comparison action is found.
     * 
     * @param fieldNode - used to get at the default validation enabled state.
     * @param actions the field action group to check
     */
    public static void ensureLeafPrimaryActionWithExansion(MessageFieldNode fieldNode, FieldActionGroup actions) {
        // Pre-edit nodes keep their action group unchanged.
        if (fieldNode.isPreEditAction()) {
            return;
        }

        FieldAction foundAction = null;
        if (fieldNode.getFieldExpanderProperties() != null) {
            // check if we have an expanded comparison action, if not create a default expanded validation action
            for (FieldAction fieldAction: actions) {
                // With expander properties, the first action of outer type 1 and type 7 is taken.
                if (fieldAction.getOuterType() == FieldAction.VALIDATE && fieldAction.getActionType() == 7) {
                    foundAction = fieldAction;
                    break;
                }
            }

            // A newly built expanded action is not yet in the group; the shared step below puts it
            // at the front.
            if (foundAction == null) {
                // no expanded comparison action created a default one
                foundAction = new ExpandedFieldEqualityAction();
                foundAction.setEnabled(fieldNode.getValidateEnabledDefault());
            }
        }
        else {
            for (FieldAction fieldAction: actions) {
                // Without expander properties, the first outer type 1 action of any type except 6
                // and 5 is taken.
                if (fieldAction.getOuterType() == FieldAction.VALIDATE &&
                        fieldAction.getActionType() != 6 &&
                        fieldAction.getActionType() != 5) {
                    foundAction = fieldAction;
                    break;
                }
            }

            if (foundAction == null) {
                // no comparison action created a default one
                EqualityAction newFirstAction = new EqualityAction();
                // This new action is always disabled, unlike the other branch and the
                // non-expansion method, which use the node's validation default.
                newFirstAction.setEnabled(false);
                actions.addFirstFieldAction(newFirstAction);
                return;
            }
        }

        if (foundAction != null) {
            actions.remove(foundAction);
            actions.addFirstFieldAction(foundAction);
        }
    }
    
    public static void ensureLeafPrimaryActionWithoutExpansion(MessageFieldNode fieldNode, FieldActionGroup actions) {
        if (fieldNode.isPreEditAction()) {
            return;
        }

        // find an equality comparison action
        FieldActionGroup comparisonGroup = actions.getActionsOfType(FieldAction.VALIDATE);
        FieldAction foundAction = null;
        for(FieldAction fieldAction : comparisonGroup) {
            if (fieldAction.getActionType() != 6 && fieldAction.getActionType() != 5) {
                foundAction  = fieldAction;
                break;
            }
        }
        
        if(foundAction == null) {
            // add one
            EqualityAction newAction = new EqualityAction();
            // A new action takes the node's validation default and goes to the front.
            newAction.setEnabled(fieldNode.getValidateEnabledDefault());
            actions.addFirstFieldAction(newAction);
            return;
        } else {
            // move to top
            actions.remove(foundAction);
            actions.addFirstFieldAction(foundAction);
        }
    }
    /**
     * <ul>Transform any actions in the FieldActionGroup that are not subscriber specific. This transformation includes;
     * <li>Change the default enabled state for all validation actions
     * <li>Modify actions are transformed to the relevant comparison action:
     * <ol><li>a value action with null value replaced by an is null equality action
     * <li>a value action with non-null value replaced by an equality action
     * <li>a non-null list action replaced by a regex action
     * <li>an is null action replaced by an is null equality action
     * <li>any other modify action is removed
     * </ol>
     * 
     * @param fieldActionGroup the FieldActionGroup to transform
     * @param node the node whose memento is updated
     * @param isEnabledDefault the new default validation enabled state
     */
    public static void transformActions(FieldActionGroup fieldActionGroup, MessageFieldNode node, boolean isEnabledDefault) {
        // correct action enabled state
        for (FieldAction fieldAction : fieldActionGroup) {
            // Every outer type 1 action is forced to the given enabled state before any
            // conversion.
            if (fieldAction.getOuterType() == FieldAction.VALIDATE && fieldAction.isEnabled() != isEnabledDefault) {
                fieldAction.setEnabled(isEnabledDefault);
            }
        }

        // change to corresponding validation action   
        FieldActionGroup valueActions = fieldActionGroup.getActionsOfType(FieldAction.VALUE);
        
        // Ensures removeEmptyActions runs at most once, just before the first replacement is
        // inserted. This clears empty comparison actions that were already there without sweeping
        // away the converted actions added later.
        boolean checkedExisting = false;

        for (int i = 0; i < valueActions.size(); ++i) {
            FieldAction valueAction = valueActions.get(i);
            FieldAction validateAction = null;
            
            // Type 0 is cast to ValueAction. A null value becomes an IsNullEqualityAction and any
            // other value an EqualityAction, and copyAction carries over the old action's
            // settings.
            if (valueAction.getActionType() == 0) {
                String value = ((ValueAction)valueAction).getValue();
                if (value == null) {
                    validateAction = new IsNullEqualityAction();
                    MessageFieldNodes.copyAction(valueAction, validateAction);
                }
                else {
                    validateAction = new EqualityAction();
                    MessageFieldNodes.copyAction(valueAction, validateAction);
                }
            }
            else if (valueAction.getActionType() == 3) {
                // Type 3 is cast to ListAction. A null list leaves validateAction null, so the
                // action is removed below.
                String value = ((ListAction)valueAction).getValue();
                // if a list is null then simply remove it
                if (value != null) {
                    validateAction = new RegexAction();
                    MessageFieldNodes.copyAction(valueAction, validateAction);
                    // The list expression becomes a regex alternation, so "a,b,c" with separator
                    // "," becomes "a|b|c".
                    ListAction listAction = (ListAction)valueAction;
                    ((RegexAction)validateAction).setExpression(StringUtils.replace(listAction.getExpression(),
                            listAction.getListSeparator(), "|"));
                }
            }
            else if (valueAction.getActionType() == 5) {
                // Type 5 also becomes an IsNullEqualityAction, and the node's memento is updated
                // to match.
                validateAction = new IsNullEqualityAction();
                MessageFieldNodes.copyAction(valueAction, validateAction);
                
                X_updateMemento(node, validateAction);
            }
            
            if (validateAction != null) {
                if(!checkedExisting) {
                    // removes empty actions so that we don't end up with multiple empty actions
                    removeEmptyActions(fieldActionGroup);
                    checkedExisting = true;
                }
                // The converted action takes the place of the value action in the group.
                fieldActionGroup.addUniqueActionReplaceAction(validateAction, valueAction);
            }
            else {
                // Any other outer type 0 action, or a null list, is dropped.
                fieldActionGroup.remove(valueAction);
            }
        }
    }
    
    /**
     * Replaces any equality action recorded in the node's memento with the given action.
     * @param messageFieldNode
     * @param validateAction
     */
    private static void X_updateMemento(MessageFieldNode messageFieldNode, final FieldAction validateAction) {
        // The memento is found in the node's tree context; if there is none, nothing is updated.
        MessageFieldNodeMemento memento = messageFieldNode.getTreeContext()
                .getIfPresent(MessageFieldNodeMemento.class);
        if(memento != null) {
           // Only the action part at this node's field path is visited, and its EqualityAction
           // entries are replaced with the new action.
           memento.update(FieldActionMementoPartFactory.FieldActionMementoPart.class, MementoUtils.getFieldPath(messageFieldNode),
                   new Visitor<FieldActionMementoPartFactory.FieldActionMementoPart>() {
            @Override
            public void visit(FieldActionMementoPartFactory.FieldActionMementoPart fieldActionMementoPart) {
                fieldActionMementoPart.replace(EqualityAction.class, validateAction);
            }});
        }
    }

    /**
     * iterates over the group identifying any comparison actions (excluding is null comparisons) that have an empty 
     * Tag Expression and removes them. 
     * 
     * @param fieldActions
     */
    public static void removeEmptyActions(FieldActionGroup fieldActions) {
        // An explicit iterator is used so that actions can be removed during the loop with
        // iFA.remove().
        Iterator<FieldAction> iFA = fieldActions.iterator();
        while(iFA.hasNext()) {
            FieldAction action = iFA.next();
            
            // Removed only if the action has outer type 1, is not type 5 or 6, is a
            // TagExpressionAction, and its expression is null or "" according to commons-lang
            // isEmpty.
            if( action.getOuterType() == FieldAction.VALIDATE
                  && action.getActionType() != 5 
                  && action.getActionType() != 6
                  && action instanceof TagExpressionAction
                  && org.apache.commons.lang.StringUtils.isEmpty(((TagExpressionAction)action).getExpression())) {
                iFA.remove();
            }
        }
    }

    /**
     * Sets the Value in the Action set.
     * @param fieldActionGroup
     * @param value
     * 
     * @return Boolean indicating whether successfully updated (false indicates no equality actions on the node)
     */
    public static boolean setValueOnActionsWithExpansion(FieldActionGroup fieldActionGroup, Object value) {
        // an equality or expanded equality action is preferred, otherwise the last matching action is used
        FieldAction firstOne = null;
        
        // Each qualifying action overwrites firstOne, and the loop stops at the first one of type
        // 0 or 7. With neither present, the last qualifying action is used.
        for (FieldAction fieldAction : fieldActionGroup) {
        	if ( (fieldAction.getOuterType() == FieldAction.VALIDATE ) && 
        		 ( fieldAction.getActionType() != 1) &&
        		 ( fieldAction.getActionType() != 5) &&
                 ( fieldAction.getActionType() != 6) &&
                 ( fieldAction instanceof TagExpressionAction)) {
        		
            	firstOne = fieldAction;
            	if ((fieldAction.getActionType() == 0) || 
            		(fieldAction.getActionType() == 7)) {
            		break;
            	}
            }
        }
        
        if(firstOne == null) {
            return false;
        } else {
            // A non-null value is stored through toString; a null value clears the expression.
            if(value != null) {
                ((TagExpressionAction)firstOne).setExpression(value.toString());
            } else {
                ((TagExpressionAction)firstOne).setExpression(null);
            }
            
            // The chosen action's enabled state is left as it was.
            return true;
        }
    }
    
    /**
     * Sets the Value in the Action set.
     * @param fieldActionGroup
     * @param value
     * 
     * @return Boolean indicating whether successfully updated (false indicates no equality actions on the node)
     */
    public static boolean setValueOnActionsWithoutExpansion(FieldActionGroup fieldActionGroup, Object value) {
        // pick the first one found.       
	    FieldActionGroup group = fieldActionGroup.getActionsOfType(FieldAction.VALIDATE);
        FieldAction firstOne = null;
        
        // The first qualifying action in the outer type 1 subset is used; types 1, 5 and 6 and
        // actions without tag expressions are skipped.
        for(FieldAction fieldAction : group) {
            if( (fieldAction.getActionType() != 1) &&
                (fieldAction.getActionType() != 5) &&
                (fieldAction.getActionType() != 6) &&
                (fieldAction instanceof TagExpressionAction) ) {
                
            	firstOne = fieldAction;
            	break;
            }
        }
        
        if(firstOne == null) {
            return false;
        } else {
            if(value != null) {
                ((TagExpressionAction)firstOne).setExpression(value.toString());
            } else {
                ((TagExpressionAction)firstOne).setExpression(null);
            }

            // Unlike the expansion variant, the chosen action is always enabled.
            firstOne.setEnabled(true);
            return true;
        }
    }

    public static boolean isDefaultValidationAction(FieldAction action) {
        // True only for action types 0, 5 and 6.
        if(action.getActionType() != 0 && action.getActionType() != 5 && action.getActionType() != 6) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if the provided FieldActionGroup contains a message (or element) comparison action, creating one if
     * none is found, and moves it to the top of the group.
     * 
     * @param actions FieldActionGroup to check
     */
    public static void ensureMessagePrimaryAction(MessageFieldNode node, FieldActionGroup actions) {

        // find a message comparison action
        FieldAction foundAction = null;
        // The node's meta type is converted, and "Element" selects the element branch.
        String type = SchemaNodeUtils.convertMetaType(node);
        
        if ("Element".equals(type)){
        	// first find an element comparison action
            for(FieldAction fieldAction : actions) {
                // Element nodes accept outer type 1 actions of types 101, 102 or 103. The message
                // branch below accepts types 100, 102 or 103 instead.
                if (fieldAction.getOuterType() == FieldAction.VALIDATE &&
                    (fieldAction.getActionType() == 101 ||
                     fieldAction.getActionType() == 102 ||
                     fieldAction.getActionType() == 103) ) {
                	foundAction = fieldAction;
                    break;
                }
            }
            
            // add one if none found
            if(foundAction == null) {
            	// add one
            	foundAction = new ElementValidateAction();
            	foundAction.setEnabled(node.getValidateEnabledDefault());
            }
        } else{
        	
            // first find a message comparison action
            for(FieldAction fieldAction : actions) {
                if (fieldAction.getOuterType() == FieldAction.VALIDATE &&
                    (fieldAction.getActionType() == 100 ||
                     fieldAction.getActionType() == 102 ||
                     fieldAction.getActionType() == 103) ) {
                    foundAction = fieldAction;
                    break;
                }
            }
            
            // add one if none found
            if(foundAction == null) {
            	// add one
            	foundAction = new MessageValidateAction();
            	foundAction.setEnabled(node.getValidateEnabledDefault());
            }
        }   
    
        // Whether it was found or just created, the action is moved to the front.
        actions.remove(foundAction);            
        actions.addFirstFieldAction(foundAction);
        
    }
    
}
