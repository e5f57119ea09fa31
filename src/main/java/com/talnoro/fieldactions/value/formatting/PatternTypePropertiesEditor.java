/*
 * Contract for a Swing editor bound to one PatternType. It supplies a component, converts between
 * its widgets and a PatternTypeProperties through getValue and setValue, and reports edits to
 * registered property change listeners.
 */
package com.talnoro.fieldactions.value.formatting;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Editor for a {@link PatternTypeProperties}.
 */
interface PatternTypePropertiesEditor   {

    /** @return The {@link PatternType} this editor is handling. */
    PatternType getType();

    /** @return The component for editing. */
    JComponent getEditorComponent();

    /**
     * Get the current value of this editor.
     * @return The {@link PatternTypeProperties} representing this editor.
     */
    PatternTypeProperties getValue();

    /**
     * @param value Set the current value.
     */
    void setValue( final PatternTypeProperties value );

    /**
     * @param listener Listen for any property changes.
     */
    void addListener( final PropertyChangeListener listener );

    void removeListener( final PropertyChangeListener listener );
}
