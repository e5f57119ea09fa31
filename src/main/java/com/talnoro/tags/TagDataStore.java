package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.system.SystemVariable;

import java.util.Set;

/**
 * Represents a collection of values associated with key (name) strings.
 * Each value is represented by a datastore-implementation dependent
 * {@link Tag} object, so there is a one-to-one mapping between keys
 * and values.
 * <p>
 * Tag objects have at least the following attributes:<br>
 * <ul>
 * <li>{@link TagDescriptor}; the descriptor of the tag.
 * <li>Value; the value held by the tag, together with the
 * {@link FieldActionGroup} associated with the tag.
 * </ul>
 *
 * @see Tag, TagDescriptor 
 */
public interface TagDataStore extends TagValueProvider {

    /**
     * Dispose of the TagDataStore.
     */
    public void dispose();

    /**
     * @param name the name of the tag to find.
     * @return the {@link Tag} object associated with the specified tag.
     * @exception TagNotFoundException thrown if the tag does not exist.
     */
    public Tag getTag(String name) throws TagNotFoundException;

    /**
     * Add the specified tag to the TagDataStore.
     * <p>
     * <em>Note: This method on it's own is not recommended.  It is much safer
     * to
     * use one of the newValue methods as these allow the tag to be initialised
     * in a consistent manner.</em>
     *
     * @param tag the tag to add.
     */
    public void add(Tag tag);

    /**
     * Removes the specified tag from the datastore if it is present.
     *
     * @param tagName name of the tag to remove, if possible.
     */
    public void remove(String tagName);

    /**
     * @param tagName the name of the tag in question.
     *
     * @return true if and only if a tag exists with the specified name.
     */
    public boolean contains(String tagName);


    /**
     * @param tagName the name of the tag to look up.
     *
     * @return the value of a tag after the application of actions to that
     *         tag.  If the tag does not exist, then
     *         TagNotFoundException thrown.
     */
    public Object getValue(String tagName, FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject)
    throws TagNotFoundException;


    /**
     * @param tagName
     * @return the value of the tag before the application of it's actions, ie,
     *         the tags default value; TagNotFoundException is thrown if the tag
     *         does not exist.
     */
    public Object getDefaultValue(String tagName) throws TagNotFoundException;

    /**
     * Sets the value of a specified tag.  If the tag does not exist, then a
     * TagNotFoundException is thrown.
     *
     * @param tagName the name of the tag.
     * @param value the new value for the specified tag.
     */
    public void setValue(String tagName, Object value) throws TagNotFoundException;

    /**
     * Creates a new tag based on the specified tag name, description
     * and default value.  The actions are also taken into account.
     *
     * @param tagName the tag name to use.
     * @param description the tag description.
     * @param defaultValue the default value for this tag.
     * @param actionGroup
     */
    public void newValue(String tagName, String description, Object defaultValue);
    /**
     * Variant that also attaches the given field action group to the new tag.
     */
    public void newValue(String tagName, String description, Object defaultValue, FieldActionGroup actionGroup);
    /**
     * The fullest overload; ForwardingTagDataStore forwards only this one and newUniqueValue with
     * an action group to its delegate.
     */
    public void newValue(String tagName, String description, Object defaultValue, FieldActionGroup actionGroup, TagProperties properties);

    /**
     * Registers a new unique tag the TagDataStore for the specified name.
     * 
     * @param tagName Required tag name; unique suffixes may also be appended if
     *            the tag already exists.
     * @param description Tag description
     * @param defaultValue Default value of the tag
     * @return The name of the new tag, which is either the name passed in, or
     *         the same value with a unique suffix
     */
    public String newUniqueValue(String tagName, String description, Object defaultValue);
    
    /**
     * Registers a new unique tag the TagDataStore for the specified name.
     * 
     * @param tagName Required tag name; unique suffixes may also be appended if
     *            the tag already exists.
     * @param description Tag description
     * @param defaultValue Default value of the tag
     * @param actionGroup Field Action Group
     * @return The name of the new tag, which is either the name passed in, or
     *         the same value with a unique suffix
     */
    public String newUniqueValue(String tagName, String description, Object defaultValue, FieldActionGroup actionGroup);
    
    /**
     * Resets the specified tag to its default value.
     */
    public void resetValue(String tagName) throws TagNotFoundException;

    /**
     * Returns whether a tag can be created in this datastore with the supplied tag name.
     */
    public boolean canCreate(String tagName);

    /**
     * Returns whether the specified tag name is mutable within this datastore.
     */
    public boolean isMutable(String tagName) throws TagNotFoundException;

    /**
     * @return the tags in the datastore..
     */
    public Set<String> getNames();

    /**
     * @return the number of items in the datastore.
     */
    int size();

    /**
     * Add a TagDataStoreListener to be notified of TagDataStoreEvent events on
     * this datastore..
     */
    public void addTagDataStoreListener(TagDataStoreListener listener);

    /**
     * Remove a TagDataStoreListener registered to be notified of
     * TagDataStoreEvent events on this datastore.
     */
    public void removeTagDataStoreListener( TagDataStoreListener l );

    /**
     * @param tagName the tag name in question.
     * @return a {@link FieldActionGroup} object for the specified tag.
     * @exception TagNotFoundException thrown if the tag does not exist.
     */
    public FieldActionGroup getActionGroup(String tagName) throws TagNotFoundException;

    /**
     * Resets all <i>mutable</i> tag values to their defaults.
     * @see #resetValue(String)
     */
    public void resetAllToDefault();

    /**
     * @return <code>true</code> if this tag data store can have tags added to it.
     */
    public boolean canAddTags();

    /**
     * @param tagName the name of the tag
     * @return the factory corresponding to the tag type or <code>null</code>
     * @exception TagNotFoundException thrown if the tag does not exist
     */
    public TagFactory getFactory(String tagName) throws TagNotFoundException;

    /**
     * @param tagName the name of the tag
     * @return the descriptor corresponding to the tag type or <code>null</code>
     * @exception TagNotFoundException thrown if the tag does not exist
     */
    public TagDescriptor getDescriptor(String tagName) throws TagNotFoundException;

    /**
     * @param tagName the name of the tag
     * @return the tag type or <code>null</code>
     * @exception TagNotFoundException thrown if the tag does not exist
     */
    public TagType getType(String tagName) throws TagNotFoundException;

    /**
     * @param tagName the name of the tag
     * @return the system tag properties or <code>null</code> if the corresponding tag is not a system tag
     * @exception TagNotFoundException thrown if the tag does not exist
     */
    public SystemVariable getSystemVariable(String tagName) throws TagNotFoundException;

    /**
     * @param tagName the name of the tag
     * @param clz the type of the system tag
     * @return the system tag properties or <code>null</code> if the corresponding tag is not a system tag
     * @exception TagNotFoundException thrown if the tag does not exist
     * @throws ClassCastException if the tag is the wrong type */
    public default <T extends SystemVariable> T getSystemVariable(String tagName, Class<T> clz) throws TagNotFoundException {
        // Returns null when the tag is not a system tag, because a cast of null succeeds; a system
        // variable of another class throws ClassCastException.
        return clz.cast(getSystemVariable(tagName));
    };

    /**
     * @param tagName the name of the tag
     * @return the description of the tag
     * @exception TagNotFoundException thrown if the tag does not exist
     */
    public String getDescription(String tagName) throws TagNotFoundException;


    /**
     * Identifier of the resource this store is associated with; forwarding stores pass the
     * delegate's.
     */
    public String getAssociatedResourceId();


    /**
     * Get the associated object that owns the tag data store instance. If no
     * associated object is available null should be returned.
     *
     * @return associated object
     */
    public <T> T getAssociated(Class<T> ownerType);
    

    /**
     * @return the data store identifier.
     */
    public String getIdentifier();

    /**
     * @param value the data store identifier.
     */
    public void setIdentifier(String value);

}
