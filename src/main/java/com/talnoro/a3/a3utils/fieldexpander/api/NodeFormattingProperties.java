package com.talnoro.a3.a3utils.fieldexpander.api;

/**
 * A collection of formatting key values retained on a MessageFieldNode.
 *
 */
public interface NodeFormattingProperties {

    /**
     * @param key
     *            the property name
     * @return the value of the property with given name.
     */
    String get(String key);

    /**
     * @param key
     *            the property name
     * @return true if given property has been set on this instance.
     */
    boolean isSet(String key);

    /**
     * @param key
     *            the property name
     * @param value
     *            the property value to set.
     */
    void set(String key, String value);
}
