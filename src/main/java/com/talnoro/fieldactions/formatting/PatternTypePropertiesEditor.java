/*
 * Contract for a UI editor of PatternTypeProperties: it names the pattern type it handles, exposes
 * a component, converts between that component's state and a properties object, and reports edits
 * to property change listeners.
 */
package com.talnoro.fieldactions.formatting;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * A pattern type properties editor interface.
 * 
 */
interface PatternTypePropertiesEditor {
	/**
	 * Identifies the pattern type this editor handles; StringPatternTypeEditor returns
	 * PatternType.STRING, the same type its factory registers under.
	 */
	PatternType getType();
    
	/**
     * Get the editor component.
     * @return The component. Will not be <code>null</code>.
     */
    JComponent getEditorComponent();
    
    /**
     * Get the value stored by this editor.
     * @return The value. Should not be <code>null</code>.
     */
    PatternTypeProperties getValue();
    
    /**
     * Set the value of the editor.
     * @param value The value. Must not be <code>null</code>.
     */
    void setValue(final PatternTypeProperties value);
    
    /**
     * Add a property change listener.
     * @param listener The listener.
     */
    void addListener(final PropertyChangeListener listener);
    
    /**
     * Remove a property change listener.
     * @param listener The listener.
     */
    void removeListener(final PropertyChangeListener listener);
}
