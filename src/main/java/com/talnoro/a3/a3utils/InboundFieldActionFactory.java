/*
 * Action factory for inbound nodes: isPublisher is false, the primary category is VALIDATE and the
 * supported categories are the subscriber ones. Primary action, value and transform handling goes
 * to the expansion variants in SubscriberMessageFieldNodes. A concrete factory only chooses
 * isValidateEnabledByDefault, which sets whether new primary equality actions start enabled and is
 * also passed to transformActions.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.AbstractFieldActionFactory;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;

import java.util.Iterator;
import java.util.Set;

public abstract class InboundFieldActionFactory extends AbstractFieldActionFactory {

    /**
     * New primary actions start disabled; FilterMessageFieldNode uses this factory. Both constants
     * send leaf validate actions to MessageFieldNodes.
     */
    public static FieldActionFactory DEFAULT_VALIDATION_DISABLED = new InboundFieldActionFactory() {
        @Override
        public boolean isValidateEnabledByDefault() {
            return false;
        }

        @Override
        public void ensureLeafValidateActions(MessageFieldNode node, FieldActionGroup fieldActionGroup) {
            MessageFieldNodes.ensureLeafValidateActions(node, fieldActionGroup);
        }
    };
    /**
     * Same as above, except new primary actions start enabled.
     */
    public static FieldActionFactory DEFAULT_VALIDATION_ENABLED = new InboundFieldActionFactory() {
        @Override
        public boolean isValidateEnabledByDefault() {
            return true;
        }

        @Override
        public void ensureLeafValidateActions(MessageFieldNode node, FieldActionGroup fieldActionGroup) {
            MessageFieldNodes.ensureLeafValidateActions(node, fieldActionGroup);
        }
    };

    @Override
    public boolean isPublisher() {
        return false;
    }

    @Override
    public FieldAction createPrimaryAction(Object expression) {
        // A null from EqualityAction.valueOf is returned unchanged; otherwise the enabled state
        // follows isValidateEnabledByDefault.
        FieldAction action = EqualityAction.valueOf(expression);
        if(action != null) {
            action.setEnabled(isValidateEnabledByDefault());
        }
        return action;
    }

    @Override
    public void ensureLeafPrimaryAction(MessageFieldNode node, FieldActionGroup fieldActionGroup) {
        SubscriberMessageFieldNodes.ensureLeafPrimaryActionWithExansion(node, fieldActionGroup);
    }

    @Override
    public void ensureMessagePrimaryAction(MessageFieldNode messageFieldNode, FieldActionGroup fieldActionGroup) {
        SubscriberMessageFieldNodes.ensureMessagePrimaryAction(messageFieldNode, fieldActionGroup);
    }

    @Override
    public FieldAction replacementNullableAction(FieldAction action, boolean nillable) {
        return SubscriberMessageFieldNodes.replacementNullableAction(action, nillable);
    }

    @Override
    public boolean setValueOnActions(MessageFieldNode node, Object expression) {
        return SubscriberMessageFieldNodes.setValueOnActionsWithExpansion(node.getFieldActionGroup(), expression);
    }

    @Override
    public void transformActions(FieldActionGroup actionGroup, MessageFieldNode node) {
        SubscriberMessageFieldNodes.transformActions(actionGroup, node, isValidateEnabledByDefault());
    }

    @Override
    public FieldAction getPrimaryAction(Iterable<? extends FieldAction> fieldActionGroup, MessageFieldNode node) {
        // Only outer type 1 actions compete. Action types 0 and 7, and on message nodes types 100
        // to 103, are returned at once. Among the rest, the last one wins, except that types 5 and
        // 6 are kept only while nothing else has been picked. Example: types 5 then 3 give 3, and
        // 3 then 5 also give 3. The result is null if no action qualifies.
        FieldAction rval = null;
        for( Iterator<? extends FieldAction> z = fieldActionGroup.iterator(); z.hasNext(); ) {
            FieldAction action = z.next();
            if ( action.getOuterType() != FieldAction.VALIDATE ) continue;

            // these action types always take precedence
            if (action.getActionType() == 0 ||
                action.getActionType() == 7) {
                return action;
            }

            // message level action types
            if (node.isMessage()) {
                if (action.getActionType() == 102 ||
                    action.getActionType() == 103 ||
                    action.getActionType() == 100 ||
                    action.getActionType() == 101 ) {
                    return action;
                }
            }

            // these action types are only used when nothing else has been found
            if (action.getActionType() == 5 ||
                        action.getActionType() == 6) {
                if (rval == null) {
                    rval = action;
                }
            } else {
                rval = action;
            }
        }
        return rval;
    }

    @Override
    public FieldActionCategory getPrimaryActionCategory() {
        return FieldActionCategory.VALIDATE;
    }

    @Override
    public Set<FieldActionCategory> getSupportedFieldActionCategories() {
        return FieldActionCategories.SUBSCRIBER_CATEGORIES;
    }



}
