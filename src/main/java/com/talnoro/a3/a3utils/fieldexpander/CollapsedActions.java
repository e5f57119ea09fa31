/*
 * Holds two lists of field actions, plain actions and filter actions, and copies them onto a
 * MessageFieldNode. The node's field action group receives the first list and its filter action
 * group receives the second.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CollapsedActions {
    /**
     * Collections.emptyList() is immutable, so this one instance can be shared by every
     * noActions() call.
     */
    private static final CollapsedActions NO_ACTIONS_GENERATED = new CollapsedActions(Collections.emptyList(), Collections.emptyList());

    private final List<FieldAction> actions;
    private final List<FieldAction> filterActions;

    public CollapsedActions(List<FieldAction> collapsedActions, List<FieldAction> collapsedFilterActions) {
        // A null list fails here with NullPointerException. The caller's list references are kept
        // as given, so the caller's lists and this object share the same contents.
        this.actions = Objects.requireNonNull(collapsedActions);
        this.filterActions = Objects.requireNonNull(collapsedFilterActions);
    }
    
    public static CollapsedActions noActions() {
        return NO_ACTIONS_GENERATED;
    }

    public List<FieldAction> getCollapsedActions() {
        return actions;
    }

    public List<FieldAction> getCollapsedFilterActions() {
        return filterActions;
    }

    /**
     * Actions are added in list order. Plain actions always go in before filter actions.
     */
    public void addCollapsedActionsToNode(MessageFieldNode node) {
        for (FieldAction fieldAction : actions) {
            node.getFieldActionGroup().add(fieldAction);
        }

        for (FieldAction fieldAction : filterActions) {
            node.getFilterActionGroup().add(fieldAction);
        }
    }
}
