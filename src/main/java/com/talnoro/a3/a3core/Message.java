/*
 * Models a message as a List of MessageField values that keeps insertion order and allows repeated
 * names, so all List operations still work alongside the name-based helpers. Names may be
 * dot-separated paths into child messages. add and addChildMessage build entries, and the getChild
 * family reads them back by path, by separate name segments, or by instance index among fields
 * that share a name. Because remove(String) is more specific than List.remove(Object), calling
 * remove with a String literal picks the name-based version. clone copies the message with its
 * fields, and saveState writes the fields to a Config, with or without their values.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

import java.util.List;
import java.util.Set;

/**
 * An interface that represents a message as a List of MessageField objects.
 *
 * This collection allows duplicate fields and is used in situations where
 * fields must be preceded by specific fields or appear at certain points in the
 * message.
 */
public interface Message extends List<MessageField> {

    /**
     * Utility method for creating a new field and adding it to this message.
     *
     * @param name
     *            the name of the field
     * @param value
     *            the value of the field
     * @return the {@link MessageField} that was added to this message, never <code>null</code>
     */
    MessageField add(String name, String value);

    /**
     * Utility method for creating a message as a child field. This will
     * recursively create the child messages and fields represented by the name.
     * <p>
     * Child messages and fields are assumed to be separated by a "."
     *
     * @param name
     *            the name of the field
     * @param value
     *            the value of the field
     * @return the {@link Message} that was added to this message, never <code>null</code>
     */
    Message addChildMessage(String name, String value);

    /**
     * Clones this message and all fields associated with it.
     * @return The cloned message, never <code>null</code>
     */
    Message clone();

    /**
     * Retrieves the field associated with the specified name.
     *
     * @param name
     *            The name of the field to retrieve.
     * @return The field with the specified name or null if no such field can be
     *         found on this message.
     * @throws NullPointerException
     *             If the input name is null.
     * @deprecated please use {@link #getChild(String)} instead for compatibility with the use of "."
     *             for message structure.
     */
    @Deprecated
    MessageField get(String name) throws NullPointerException;

    /**
     * Returns the field from this message for the given name, where fields are separated by "."'s.
     *
     * @param name
     *            The name of the field, including message names.
     * @return The named field.
     * @throws NullPointerException
     *             If the given name is <code>null</code>.
     */
    MessageField getChild(String name);

    /**
     * @return the first child matching the specified name, or <code>null</code> if no matching child is found
     */
    MessageField getChild(String... name);

    /**
     * Gets the specified instance of a field matching <code>name</code>. Please note that the instance must be
     * non-blank.
     *
     * @param name
     *            the {@link MessageField} name to retrieve
     * @param instance
     *            the instance from a list of {@link MessageField}s sharing the same name. This number is
     *            zero-indexed (meaning instance 0 is the first instance found).
     *
     * @return the requested instance of the matching {@link MessageField} or <code>null</code> if the requested
     *         instance doesn't exist
     */
    MessageField getChild(String name, int instance);

    /**
     * Returns a Message rather than a MessageField, so the result can be searched with these same
     * helpers.
     */
    Message getChildMessage(String name);

    /**
     * Gets the first matching non-blank {@link MessageField}'s value. Searching is performed in the order child
     * {@link MessageField}s were added to this {@link Message}.
     *
     * @param name
     *            the {@link MessageField} name to search for
     *
     * @return the first non-blank matching {@link MessageField} or <code>null</code> if no {@link MessageField} could
     *         be found that matches the given name and is of type string
     */
    String getChildString(String name);

    /**
     * Each argument is one name segment rather than a single dotted path, matching
     * getChild(String...).
     */
    String getChildString(String ... name);

    /**
     * Returns the value as a plain Object, so unlike getChildString it is not limited to
     * string-typed fields.
     */
    Object getChildValue(String name);

    /**
     * Returns all the field names associated with this message.
     *
     * @return The set of all field names as a set of String objects. Never <code>null</code> however may return an empty set.
     */
    Set<String> getFieldNames();

    /**
     * The number of instances of the message field specified by <code>name</code>
     * in this {@link Message}, or <code>0</code> if none of the fields can be
     * found.
     *
     * @param name
     *            the name of the field to get instance count for
     *
     * @return the number of fields with the specified name
     */
    int getInstanceCount(String name);

    /**
     * Removes the field associated with the specified name.
     *
     * @param name
     *            The name of the field to remove.
     * @return The removed field. <code>null</code> if no such field exist.
     * @throws NullPointerException
     *             If the input name is null.
     */
    MessageField remove(String name);

    /**
     * Saves this message's fields to the supplied configuration.
     *
     * @param config
     *            the config to be populated
     * @param recordValues
     *            flag to indicate whether the message's field values should be recorded in the saved message(s).
     */
    void saveState(Config config, boolean recordValues);

}
