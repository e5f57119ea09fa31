package com.talnoro.tags;

import com.talnoro.fieldactions.FieldActionGroup;

/**
 * A Tag describes a named value that can have a group of field actions
 * associated with it.
 */
public interface Tag {

    /**
     * @return the Tag's name.
     */
    String getName();

    /**
     * Sets the tag's value to the specified object.
     */
    public void setValue(Object value) throws RuntimeException;

    /**
     * @return the tag's value.
     */
    Object getValue();

    /**
     * Enables or disables the tag.
     */
    public void setEnabled(boolean mutable);

    /**
     * Returns whether the tag has been enabled.
     */
    public boolean isEnabled();

    /**
     * Perform a dynamic cast to the specified class.
     * @param cl - the class to cast to.
     * @return the cast object.
     */
    public <T> T asInstanceOf(Class<T> cl);

    /**
     * Returns the field action group applied against this tag.
     */
    public FieldActionGroup getActionGroup();

    /**
     * Set the field action group to be applied against this tag.
     * @param actionGroup - the field action group to be applied.
     */
    public void setActionGroup(FieldActionGroup actionGroup);

    /**
     * Set the reset ("default") value.
     * @param defaultValue - the default value.
     */
    public void setDefaultValue(Object defaultValue);

    /**
     * @return the default ("reset") value.
     */
    public Object getDefaultValue();

    /**
     * Returns whether this tag can be updated through {@link #setValue} calls.
     */
    boolean isMutable();

    /**
     * Reset the value of a tag to its default value.
     */
    public void resetValue();

    /**
     * @return a newly constructed Tag from a copy of the state.
     */
    Tag clone();

    TagFactory getFactory();
    TagDescriptor getDescriptor();
    TagType getType();

    /**
     * The description is free text, and setDescription replaces it.
     */
    String getDescription();
    void setDescription(String toDescribe);
}
