/*
 * Places a toolbar separator; it has no state, ignores the context and never fires property
 * changes.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarButtonContext;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JToolBar;

public final class Separator implements MessageEditorToolbarButton {
	@Override
	public JComponent getComponent(ToolbarButtonContext context) {
		// Creates a fresh separator on every call; a null size gives the look-and-feel's default
		// size.
		return new JToolBar.Separator(null);
	}

	@Override
	public void initFromContext(ToolbarButtonContext context) {
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}
}
