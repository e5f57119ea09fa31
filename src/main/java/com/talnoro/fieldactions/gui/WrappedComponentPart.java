/*
 * Declares one piece of a wrapped-component decoration: it wraps a field action group editor and
 * can save and restore per-node state for the MessageFieldNode being edited.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;

import javax.swing.JComponent;

/**
 * Implemented by objects that encapsulate a part of a {@link WrappedComponentStrategy}
 */
public interface WrappedComponentPart {
    /**
     * Wraps the FieldActionGroupEditor in any required decoration.
     * @param fieldActionGroupEditor the editor to be decorated
     * @param wrapper the component to be wrapped by the decoration
     * @return the outer component of the decorated editor
     */ 
	JComponent with(FieldActionGroupEditor fieldActionGroupEditor, JComponent wrapper);

	void saveState(final MessageFieldNode node);

	void restoreState(final MessageFieldNode node);
}
