/*
 * Wraps a TagDataStore and, for names registered in its index map, returns one element of a
 * List-valued tag rather than the whole list. setTagToBeIndexed registers a name with no index,
 * which reads element 0, and setIndexOfTag fixes a specific index. Unregistered names, and values
 * that are not Lists, pass through from the delegate unchanged. createCopy builds a new store over
 * the same delegate, starting from the current index entries.
 */
package com.talnoro.fieldactions;

import com.talnoro.tags.ForwardingTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link TagDataStore} doesn't know anything about indexing so only field
 * actions where indexing can occur are taken into consideration by this
 * class to implement indexing feature in a way that other field actions
 * aren't effected. This is done in 2 ways :
 * <ul>
 * <li>by having an index map that default indexing to all but can be
 * overridden at runtime by calls to
 * {@link IndexedTagDataStore#setIndexOfTag(String, int)}</li>
 * <li>by indexing only results that are of type List<?></li>
 * </ul>
 *
 */
public final class IndexedTagDataStore extends ForwardingTagDataStore {

    /**
     * A key mapped to null means the tag is indexed but no index has been chosen yet. A missing
     * key means the tag is never indexed.
     */
    private final Map<String, Integer> indexedTags = new HashMap<>();
    private final TagDataStore delegate;

    /**
     * Create a new {@link IndexedTagDataStore}
     */
    public IndexedTagDataStore(TagDataStore tagDataStore) {
        delegate = tagDataStore;
    }
    
    /**
     * Copy constructor
     * 
     * @param tagDataStore
     *            the tagDataStore to delegate to
     * @param initialIndices
     *            the indices that propagate beyond this instance life-time
     */
    private IndexedTagDataStore(TagDataStore tagDataStore, Map<String, Integer> initialIndices) {
        delegate = tagDataStore;
        indexedTags.putAll(initialIndices);
    }

    @Override
    public TagDataStore delegate() {
        return delegate;
    }

    @Override
    public Object getValue(String name, FieldActionProcessingContext context,
            ActionResultCollection resultSet, FieldActionObject sourceObject) throws TagNotFoundException {
        Object tagValue = super.getValue(name, context, resultSet, sourceObject);
        // Both tests are needed: a registered name whose value is not a List is returned whole.
        if(tagValue instanceof List<?> && indexedTags.containsKey(name)) {
            Integer index = indexedTags.get(name);
            try {
                // A null index falls back to 0. For a list [a, b], index 1 gives b, while index 5
                // throws inside get and so yields null.
                return ((List<?>) tagValue).get(toInt(index, 0));
            } catch (IndexOutOfBoundsException e) {
                // No value at the requested index
                return null;
            }
        }
        
        return tagValue;
    }
    
    private static int toInt(Integer wrapper, int otherwise) {
        return wrapper != null ? wrapper : otherwise;
    }

    /**
     * Sets the index for a specific tag
     * 
     * @param tagName
     *            the name of the tag to get the index from
     * @param index
     *            the index to use
     */
    public void setIndexOfTag(String tagName, int index) {
        indexedTags.put(tagName, index);
    }
    
    /**
     * Sets the tagName to be indexed
     * 
     * @param tagName
     *            the name of the tag to get index
     */
    public void setTagToBeIndexed(String tagName) {
        // The entry is only added when absent, so an index already set through setIndexOfTag is
        // not reset to null.
        if(!indexedTags.containsKey(tagName)) {
            indexedTags.put(tagName, null);
        }
    }

    /**
     * Creates a copy of this indexed tag data store that maintains the indices
     * setup on the original instance.
     * 
     * @return the created copy, maintaining all index information from this instance.
     */
    public IndexedTagDataStore createCopy() {
        // The private constructor copies all entries into the new instance's own map, so later
        // index changes on either store do not affect the other. The delegate itself is shared.
        return new IndexedTagDataStore(delegate, indexedTags);
    }
}
