/*
 * Base tag data store that keeps a weakly held listener set and sends it added, removed and
 * updated events. It builds unique tag names by appending counters and resets every mutable tag.
 * Subclasses supply contains, newValue and resetValue, which these methods call.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.FieldActionGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AbstractTagDataStore
extends DefaultMethodParametersTagDataStore
{

    // set of listeners for this store, held weakly
    private final Set<TagDataStoreListener> m_listeners = Collections.newSetFromMap(new WeakHashMap<TagDataStoreListener, Boolean>());

    private String m_identity = null;

    @Override
    public void addTagDataStoreListener(TagDataStoreListener listener) {
        synchronized(m_listeners) {
            m_listeners.add(listener);
        }
    }

    @Override
    public boolean canCreate(String name) {
        return !contains(name);
    }

    @Override
    public void dispose() {
        // nothing
    }

    protected void fireValueAdded(String name) {
        fireEvent(new TagDataStoreEvent(this, TagDataStoreEvent.TagDataStoreEventType.VALUE_ADDED, name));
    }

    protected void fireValueRemoved(String name) {
        fireEvent(new TagDataStoreEvent(this, TagDataStoreEvent.TagDataStoreEventType.VALUE_REMOVED, name));
    }

    protected void fireValueUpdated(String name) {
        fireEvent(new TagDataStoreEvent(this, TagDataStoreEvent.TagDataStoreEventType.VALUE_UPDATED, name));
    }

    private void fireEvent(TagDataStoreEvent e) {
        Iterable<TagDataStoreListener> copy;

        synchronized (m_listeners) {
            if (m_listeners.isEmpty()) {
                // nothing to do
                return;
            }
            // copy contents prior to notifying listeners
            copy = new ArrayList<TagDataStoreListener>(m_listeners);
        }

        for(TagDataStoreListener l : copy) {
            l.tagDataChanged(e);
        }

    }

    /**
     * The recursion passes the already-suffixed name, so suffixes accumulate. If "tag" is taken
     * the next try is "tag0"; if that is taken too the next is "tag01", then "tag012". A null name
     * is returned unchanged.
     */
    private String generateUniqueName(String name, Integer num) {
        if (null != name) {
            if (null != num) {
                name = name + num;
            }

            if (contains(name)) {
                if (null == num) {
                    num = 0;
                }
                else {
                    num++;
                }

                return generateUniqueName(name, num);
            }
        }

        return name;
    }

    @Override
    public boolean canAddTags()
    {
        return false;
    }

    @Override
    public final String newUniqueValue(String name, String description, Object defaultValue, FieldActionGroup actionGroup) {
        // The returned name is the one passed to newValue, so callers learn which suffix was
        // chosen.
        String unique = generateUniqueName(name, null);
        newValue(unique, description, defaultValue, actionGroup);
        return unique;
    }

    @Override
    public void removeTagDataStoreListener(TagDataStoreListener listener) {
        synchronized(m_listeners) {
            m_listeners.remove(listener);
        }
    }

    @Override
    public void resetAllToDefault()
    {
        // Only names that TagDataStores reports as mutable are reset.
        for ( String name : TagDataStores.getMutableNames( this ))
        {
            resetValue( name );
        }
    }

    @Override
    public String getAssociatedResourceId() {
        return null;
    }

    @Override
    public <T> T getAssociated(Class<T> ownerType) {
        return null;
    }

    @Override
    public String getIdentifier() {
        // The identifier is null until setIdentifier is called.
        return m_identity;
    }

    @Override
    public void setIdentifier(String value) {
        this.m_identity = value;
    }

}
