/*
 * A variant of the inbound factory that switches primary action and value setting to the
 * non-expanding variants in SubscriberMessageFieldNodes and keeps everything else. The two
 * constants differ only in whether validation starts enabled.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.fieldactions.FieldActionGroup;

public abstract class InboundGridFieldActionFactory extends InboundFieldActionFactory {

    public static FieldActionFactory DEFAULT_VALIDATION_ENABLED = new InboundGridFieldActionFactory() {
        @Override
        public boolean isValidateEnabledByDefault() {
            return true;
        }
    };
    public static FieldActionFactory DEFAULT_VALIDATION_DISABLED = new InboundGridFieldActionFactory() {
        @Override
        public boolean isValidateEnabledByDefault() {
            return false;
        }
    };

    /**
     * Private, so the two constants, whose anonymous subclasses live inside this class, are the
     * only instances.
     */
    private InboundGridFieldActionFactory() {
        // private
    }

    @Override
    public void ensureLeafPrimaryAction(MessageFieldNode node, FieldActionGroup fieldActionGroup) {
        SubscriberMessageFieldNodes.ensureLeafPrimaryActionWithoutExpansion(node, fieldActionGroup);
    }

    @Override
    public boolean setValueOnActions(MessageFieldNode node, Object expression) {
        return SubscriberMessageFieldNodes.setValueOnActionsWithoutExpansion(node.getFieldActionGroup(), expression);
    }
}
