/*
 * Implements WrappedComponentStrategy as a pass-through: each tab is the group editor's own
 * component without wrapping, and both populate hooks do nothing, so no extra state moves between
 * the node and the tab.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.awt.Component;

/**
 * An implementation of WrappedComponentStrategy that does not wrap the component.
 * This is a no-op implementation of WrappedComponentStrategy
 *
 */
final class IdentityWrappedComponent implements WrappedComponentStrategy{
	public Component createDecoratedTab(FieldActionGroupEditor actionGroupEditor) {
		return actionGroupEditor.getComponent();
	}
	public void populateActionsEditor(MessageFieldNode fieldNode) {
	}
	public void populateMessageFieldNode(MessageFieldNode fieldNode) {
	}
}
