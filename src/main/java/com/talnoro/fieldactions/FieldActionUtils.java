/*
 * Static helpers for field actions on message field nodes. They can turn off a node's rule lookup
 * while a task runs, find the first action of a given outer and inner type on a node, build fixed
 * class lists, and test an action against several classes. The methods do not depend on each other
 * and hold no state.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The FieldActionUtils class provides a public holder for common methods which can be used for accessing property of<br>
 * a message field.
 *
 */
public class FieldActionUtils {

    /**
     * Process some behaviour with rule lookup disabled on the node.
     *
     * @param node The node to disable rules on.
     * @param process The behaviour to run while rule lookup is disabled.
     */
    public static void processWithoutRules(final MessageFieldNode node, final Runnable process) {
        // mutated records whether this call turned lookup off. The finally block re-enables lookup
        // only in that case, so a node that started disabled is never enabled. Exceptions from
        // process still propagate after the flag is restored.
        boolean mutated = false;
        try {
            if (node.isRuleLookupEnabled()) {
                node.setRuleLookupEnabled(false);
                mutated = true;
            }
            process.run();
        } finally {
            if (mutated) {
                node.setRuleLookupEnabled(true);
            }
        }
    }

    /**
     * Returns the first field action of the node with the given outer type and action type.
     * @param outerType the outer type of the action (validate, store or modify)
     * @param type the type of the field action
     * @param mfn the node to which the action must apply
     * @return the matching action, or <code>null</code> if there is none or <code>mfn</code> is null
     */
    public static FieldAction getActionOfType(final int outerType, final int type, final MessageFieldNode mfn) {
        if(mfn != null){
            // Actions are filtered by outer type first, and the first one in group order whose
            // action type matches is returned. A node with no such action gives null.
            final FieldActionGroup actionsOfType = mfn.getFieldActionGroup().getActionsOfType(outerType);
            for (final FieldAction action : actionsOfType) {
                if (action.getActionType() == type) {
                    return action;
                }
            }
        }

        return null;
    }

    /**
     * Returns an unmodifable list of the supplied classes
     *
     * @param supportedTypes the classes to add to the list
     * @return an unmodifable list of the supplied classes
     */
    @SafeVarargs
    public static List<Class<? extends FieldAction>> unmodifiableList(final Class<? extends FieldAction>... supportedTypes) {
        // Arrays.asList wraps the varargs array without copying. The list cannot be changed
        // through this view, but if a caller passed an explicit array and later changes it, the
        // list shows the change.
        return Collections.unmodifiableList(Arrays.asList(supportedTypes));
    }

    /**
     * Determine whether the specified actions is one of the specified types
     * <p>
     * The method will return <code>true</code> if <code>action</code> is an instance of one of the types. If <code>action</code> is <code>null</code> <strong>false</strong> is returned
     * </p>
     *
     * @param action the action to test
     * @param types the list of class that <code>action</code> might be
     * @return <strong>true</strong> if the action is of the specified types <strong>false</strong> otherwise
     * @throws IllegalArgumentException if <strong>types</strong> is <code>null</code>
     * @see Class#isInstance(Object)
     */
    public static boolean isActionOfType(final FieldAction action, final Class<?>... types) {
        if (types == null) {
            throw new IllegalArgumentException("types cannot be null");
        }

        for (final Class<?> type : types) {
            // isInstance is false for a null action, so null gives false without a special case,
            // and an empty types array also gives false.
            if (type.isInstance(action)) {
                return true;
            }
        }
        return false;
    }
}
