/*
 * Sets which actions a NodeActionSupportImpl supports and checks that
 * NodeActionGroup.processActions enables each group action to match.
 */
package com.talnoro.node;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NodeActionGroupTest {

    @Test
    void actionsAreEnabledAsTheNodeSupportsThem() {
        NodeActionSupport node = new NodeActionSupportImpl();
        // With (false, true, false), EDIT and INSERT_SIBLING end up enabled, while ADD_SIBLING and
        // ADD_CHILD do not.
        node.configureDefaultActions(false, true, false);
        node.setSupportedAction(NodeActionType.PASTE, false);

        NodeActionGroup group = new NodeActionGroup();
        group.processActions(node);

        assertTrue(group.getAction(NodeActionType.EDIT).isEnabled());
        assertTrue(group.getAction(NodeActionType.INSERT_SIBLING).isEnabled());
        assertFalse(group.getAction(NodeActionType.ADD_SIBLING).isEnabled());
        assertFalse(group.getAction(NodeActionType.ADD_CHILD).isEnabled());
        assertFalse(group.getAction(NodeActionType.PASTE).isEnabled());

        node.setSupportedAction(NodeActionType.PASTE, true);
        // A second processActions call picks up the changed PASTE support.
        group.processActions(node);
        assertTrue(group.getAction(NodeActionType.PASTE).isEnabled());
    }
}
