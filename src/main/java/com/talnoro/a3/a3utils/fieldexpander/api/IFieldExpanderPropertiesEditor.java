package com.talnoro.a3.a3utils.fieldexpander.api;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * UI interface for updating field expander properties.
 */
public interface IFieldExpanderPropertiesEditor {

    /**
     *
     * @return the component used to edit the field expander.
     */
    JComponent getComponent();

    /**
     * Initialise the UI with a new set of field expander properties.
     *
     * @param properties the properties this field expander should be initialised with.
     *
     */
    void setFieldExpanderProperties(FieldExpanderProperties properties);


    /**
     * Returns the ultimate result of the user interaction, this can be null if the user
     * cancelled the action.
     *
     * @return properties for the field expander that the user edited.
    */
    FieldExpanderProperties getFieldExpanderProperties();

    /**
     * @return the title of the editor.
     */
    String getTitle();

    /**
     * @param listener the listener to fire when the user makes a change to the field expander properties.
     */
    void setChangeListener(ChangeListener listener);
}
