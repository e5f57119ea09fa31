package com.talnoro.a3.a3GUI.messageeditortoolbar;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * A toolbar item that publishes its state through a shared ToolbarButtonContext.
 */
public interface MessageEditorToolbarButton {

	/**
	 * Gets a swing component to use with the toolbar.
	 *
	 * @param context - the context to use with the button.
	 * @return The component to use with the toolbar. Should not be null.
	 */
	public abstract JComponent getComponent(ToolbarButtonContext context);

	/**
	 * Allows the button to initialise itself.
	 *
	 * @param context - the context to initialise from.
	 */
	public abstract void initFromContext(ToolbarButtonContext context);

	/**
	 * Adds a listener for property changes of the button.
	 *
	 * @param listener - the listener to add.
	 */
	public abstract void addPropertyChangeListener(PropertyChangeListener listener);

}
