package com.talnoro.treemodel.fieldLauncher;

/**
 * Gives a field's value to a field launcher and takes back the edited value.
 */
public interface FieldLauncherValueProvider {

    /**
     * @return the field's value: text or bytes.
     */
    Object getValue();

    /**
     * Sets the field's value from the edited one.
     */
    void setValue(Object value);
}
