/*
 * Contract for a Swing editor of a Category. It exposes its component, gets and sets the edited
 * value, and lets PropertyChangeListeners follow edits. dispose releases the editor when it is no
 * longer needed.
 */
package com.talnoro.fieldactions.formatting;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Editor of {@link Category}.
 *
 */
interface CategoryEditor {
    /**
     * Get the editor component.
     * 
     * @return The editor component.
     */
    JComponent getEditorComponent();

    /**
     * Get the value being edited.
     * 
     * @return The value being edited.
     */
    Category getValue();

    /**
     * Set the value to be edited.
     * 
     * @param value The value to be edited.
     */
    void setValue(Category value);

    void addListener(PropertyChangeListener l);
    void removeListener(PropertyChangeListener l);

    void dispose();
}
