/*
 * Combines several tag data stores into one, ordered by index, with index 0 as the primary store.
 * Lookups ask each delegate in array order and use the first one whose contains returns true, so a
 * lower index shadows a higher one. Creating tags, identifiers and canCreate go only to the
 * primary store. Listener changes, removal, reset-all and dispose go to every delegate. Builder
 * turns Scope indexes into the delegate array. setTagDataStore can later swap one slot, optionally
 * restoring the old store when the replacement is disposed.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.system.SystemVariable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A tag data store that extends the {@link DefaultMethodParametersTagDataStore default method parameters data store} and delegates to
 * each of the specified {@link TagDataStore tag data stores}, in order; with <tt>delegates[0]</tt> being
 * primary.
 */
public class AggregatedTagDataStore extends DefaultMethodParametersTagDataStore {
    /**
     * A scope identifies a particular position in the tag data store
     * delegation tree; with a lower index meaning higher precedence.
     */
    public interface Scope {
        int index();
    }
    
    /**
     * Builder pattern to create delegate hierarchy.
     * 
     */    
    public static class Builder {
        /**
         * Sorted by index, so build can rely on lastKey being the highest index.
         */
        private final TreeMap<Integer, TagDataStore> scopes = new TreeMap<>();

        public Builder with(Scope scope, TagDataStore store) {
            // put returns the store already at that index, so a second store for the same index
            // raises the error.
            if (scopes.put(scope.index(), store) != null)
                throw new AssertionError("Every scope should have a unique index");
            return this;
        }
        
        public TagDataStore[] build() {
            // The array length is the highest index plus one. For example, scopes 0 and 2 give a
            // length of 3, and slot 1 is left null. An empty builder makes lastKey throw
            // NoSuchElementException.
            TagDataStore[] array = new TagDataStore[scopes.lastKey() + 1];
            for (Map.Entry<Integer, TagDataStore> entry : scopes.entrySet())
                array[entry.getKey()] = entry.getValue();
            return array;
        }
    }
    
    /**
     * Holds the constructor's varargs array itself, so setTagDataStore writes straight into the
     * array that lookups iterate.
     */
    private final TagDataStore[] m_delegates;

    public AggregatedTagDataStore(TagDataStore... delegates) {
        this.m_delegates = delegates;
    }

    private TagDataStore primary() {
        return m_delegates[0];
    }
    
    @Override
    public void add(Tag tag) {
        // New tags always land in the primary store, even when a lower-precedence delegate already
        // holds the name.
        primary().add(tag);
    }
    
    @Override
    public void addTagDataStoreListener(TagDataStoreListener listener) {
        for (TagDataStore store : m_delegates)
            store.addTagDataStoreListener(listener);
    }

    @Override
    public boolean canCreate(String name) {
        return primary().canCreate(name);
    }

    @Override
    public boolean contains(String name) {
        // True if any delegate knows the name. Every lookup below uses this same test to pick the
        // delegate that answers.
        for (TagDataStore store : m_delegates)
            if (store.contains(name))
                return true;
        
        return false;
    }

    @Override
    public void dispose() {
        for (TagDataStore store : m_delegates)
            store.dispose();
    }

    @Override
    public FieldActionGroup getActionGroup(String name) throws TagNotFoundException {
        // This is the first-match pattern used by every getter. If delegates[0] and delegates[2]
        // both hold "x", the answer comes from delegates[0].
        for (TagDataStore store : m_delegates)
            if (store.contains(name))
                return store.getActionGroup(name);
        
        throw new TagNotFoundException(name);
    }

    @Override
    public Object getDefaultValue(String name) throws TagNotFoundException {
        for (TagDataStore store : m_delegates)
            if (store.contains(name))
                return store.getDefaultValue(name);
        
        throw new TagNotFoundException(name);
    }

    @Override
    public String getDescription(String name) throws TagNotFoundException {
        for (TagDataStore store : m_delegates)
            if (store.contains(name))
                return store.getDescription(name);
        
        throw new TagNotFoundException(name);
    }
    
    public TagDataStore getTagDataStore(Scope scope) {
        // Direct slot access, so an index outside the array throws ArrayIndexOutOfBoundsException.
        return m_delegates[scope.index()];
    }
    
    @Override
    public Set<String> getNames() {
        // A union of all delegates' names, so a name held by several delegates appears once.
        Set<String> names = new HashSet<>();
        for (TagDataStore store : m_delegates)
            names.addAll(store.getNames());
        return names;
    }

    public void setTagDataStore(Scope scope, final TagDataStore delegate) {
        setTagDataStore(scope, delegate, null);
    }

    public void setTagDataStore(final Scope scope, final TagDataStore delegate, final Visitor<TagDataStore> onDispose) {
        if (onDispose == null) {
            // Without a callback, the old store is simply overwritten and is not restored later.
            m_delegates[scope.index()] = delegate;
        } else {
            class InjectedTagDataStore extends ForwardingTagDataStore {
                /**
                 * The store that occupied this slot before the injection.
                 */
                TagDataStore rollback;
                
                InjectedTagDataStore() {
                    // The constructor runs before the assignment below, so this captures the
                    // previous occupant of the slot.
                    this.rollback = m_delegates[scope.index()];
                }

                @Override
                protected TagDataStore delegate() {
                    // The injected store is what ForwardingTagDataStore forwards to.
                    return delegate;
                }
                
                @Override
                public void dispose() {
                    // Puts the previous store back into the slot first, then hands it to the
                    // callback.
                    m_delegates[scope.index()] = rollback;
                    onDispose.visit(rollback);
                }
            }
            m_delegates[scope.index()] = new InjectedTagDataStore();
        }
    }

    @Override
    public SystemVariable getSystemVariable(String name) throws TagNotFoundException {
        for (TagDataStore store : m_delegates)
            if (store.contains(name))
                return store.getSystemVariable(name);
        
        throw new TagNotFoundException(name);
    }

    @Override
    public Tag getTag(String name) throws TagNotFoundException {
        // Returns the owning delegate's own tag rather than building a new one from getters as the
        // superclass does.
        for (TagDataStore store : m_delegates)
            if (store.contains(name))
                return store.getTag(name);
        
        throw new TagNotFoundException(name);
    }

    @Override
    public Object getValue(String name, FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject) throws TagNotFoundException {
        // The processing context, results and source object pass unchanged to the delegate that
        // holds the name.
        for (TagDataStore store : m_delegates)
            if (store.contains(name))
                return store.getValue(name, context, resultSet, sourceObject);
        
        throw new TagNotFoundException(name);
    }

    @Override
    public boolean isMutable(String name) throws TagNotFoundException {
        for (TagDataStore store : m_delegates)
            if (store.contains(name))
                return store.isMutable(name);
        
        throw new TagNotFoundException(name);
    }

    @Override
    public boolean canAddTags() {
        return primary().canAddTags();
    }

    @Override
    public String newUniqueValue(String name, String description, Object defaultValue, FieldActionGroup actionGroup) {
      // Uniqueness is decided only by the primary store.
      return primary().newUniqueValue(name, description, defaultValue, actionGroup);
    }

    @Override
    public void newValue(String name, String description, Object defaultValue, FieldActionGroup actionGroup, TagProperties properties) {
        primary().newValue(name, description, defaultValue, actionGroup, properties);
    }

    @Override
    public void remove(String tagName) {
        // Every delegate is asked to remove the name, not only the first one that holds it.
        for (TagDataStore store : m_delegates)
            store.remove(tagName);
    }

    @Override
    public void removeTagDataStoreListener(TagDataStoreListener listener) {
        for (TagDataStore store : m_delegates)
            store.removeTagDataStoreListener(listener);
    }

    @Override
    public void resetAllToDefault() {
        for (TagDataStore store : m_delegates)
            store.resetAllToDefault();
    }

    @Override
    public void resetValue(String tagName) throws TagNotFoundException {
        for (TagDataStore store : m_delegates) {
            // Only the first delegate holding the name is reset. A shadowed copy further down
            // keeps its value.
            if (store.contains(tagName)) {
                store.resetValue(tagName);
                return;
            }
        }
        
        throw new TagNotFoundException(tagName);
    }

    @Override
    public void setValue(String tagName, Object value) throws TagNotFoundException {
        for (TagDataStore store : m_delegates) {
            // Writes go to the first holder, which is the same delegate that getValue reads from.
            if (store.contains(tagName)) {
                store.setValue(tagName, value);
                return;
            }
        }
        
        throw new TagNotFoundException(tagName);
    }

    @Override
    public int size() {
        // Counts distinct names across delegates. For example, {a,b} and {b,c} give 3, not 4.
        return getNames().size();
    }

    @Override
    public TagFactory getFactory(String tagName) throws TagNotFoundException {
        for (TagDataStore store : m_delegates)
            if (store.contains(tagName))
                return store.getFactory(tagName);
        
        throw new TagNotFoundException(tagName);
    }

    @Override
    public TagDescriptor getDescriptor(String tagName) throws TagNotFoundException {
        for (TagDataStore store : m_delegates)
            if (store.contains(tagName))
                return store.getDescriptor(tagName);
        
        throw new TagNotFoundException(tagName);
    }

    @Override
    public TagType getType(String tagName) throws TagNotFoundException {
        for (TagDataStore store : m_delegates)
            if (store.contains(tagName))
                return store.getType(tagName);
        
        throw new TagNotFoundException(tagName);
    }

    @Override
    public <T> T getAssociated(Class<T> ownerType) {
        for (TagDataStore store : m_delegates) {
            // The first delegate that returns a non-null owner wins. Null is returned only if
            // every delegate gives null.
            T owner = store.getAssociated(ownerType);
            if (owner != null)
                return owner;
        }
        return null;
    }

    /**
     * Returns the id from the primary scope of the tag stack (typically a
     * resource id).
     * 
     * @return the id or null.
     */
    @Override
    public String getIdentifier() {
        return primary().getIdentifier();
    }

    /**
     * Sets the id on the primary scope of the tag stack (typically a
     * resource id).
     * 
     * @param value
     *            the id.
     */
    @Override
    public void setIdentifier(String value) {
        primary().setIdentifier(value);
    }
    
    public static Scope asScope(final int index) {
        // Each call makes a new Scope object. Equal indexes still address the same slot, because
        // only index() is used.
        return new Scope() {
            @Override
            public int index() {
                return index;
            }
        };
    }

    @Override
	public String getAssociatedResourceId() {
		// Always null, whatever the delegates hold.
		return null;
	}    
}
