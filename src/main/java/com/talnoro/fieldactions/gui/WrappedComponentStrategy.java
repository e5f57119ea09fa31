package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.awt.Component;

/**
 * Provides different ways of decorating a {@link FieldActionGroupEditor}
 */
public interface WrappedComponentStrategy {

	/**
	 * Called before editing starts on {@link MessageFieldNode} <code>node</code>
	 * @param node the node that is about to be edited
	 */
	void populateActionsEditor(MessageFieldNode node);

	/**
	 * Called when editing is finished on {@link MessageFieldNode} <code>node</code>
	 * @param node the node that was edited
	 */
	void populateMessageFieldNode(MessageFieldNode node);

	/**
	 * Wraps/decorates the {@link FieldActionGroupEditor}.
	 * @param newComp the FieldActionGroupEditor to be decorated
	 * @return the decorated component
	 */
	Component createDecoratedTab(FieldActionGroupEditor newComp);

}
