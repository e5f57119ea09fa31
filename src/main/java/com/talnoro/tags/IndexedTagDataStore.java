/*
 * Wraps a store so that a list-valued tag marked for indexing reads as one element of its list.
 * setTagToBeIndexed and setIndexOfTag fill a per-instance map from tag name to index. getValue
 * consults that map after fetching the value through the forwarding parent. createCopy gives a new
 * wrapper over the same delegate with its own copy of the map.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * To transparently index into a list
 */
public final class IndexedTagDataStore extends ForwardingTagDataStore {
	/**
	 * A null index means the tag is marked but has no position yet. getValue then reads element 0.
	 */
	private final Map<String, Integer> indexedTags = new HashMap<>();
	private final TagDataStore delegate;

	public IndexedTagDataStore(TagDataStore delegate) {
		this.delegate = delegate;
	}

	private IndexedTagDataStore(TagDataStore delegate, Map<String, Integer> indexedTags) {
		this.delegate = delegate;
		this.indexedTags.putAll(indexedTags);
	}

	@Override
	public TagDataStore delegate() {
		return delegate;
	}

	@Override
	public Object getValue(String name, FieldActionProcessingContext context, ActionResultCollection resultSet,
			FieldActionObject sourceObject) throws TagNotFoundException {
		Object tagValue = super.getValue(name, context, resultSet, sourceObject);
		// Values that are not lists, and tags that are not marked, pass through unchanged.
		if (tagValue instanceof List && indexedTags.containsKey(name)) {
			Integer index = indexedTags.get(name);
			try {
				return ((List<?>) tagValue).get(toInt(index, 0));
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		}
		return tagValue;
	}

	private static int toInt(Integer wrapper, int otherwise) {
		if (wrapper != null) {
			return wrapper;
		}
		return otherwise;
	}

	public void setIndexOfTag(String tagName, int index) {
		indexedTags.put(tagName, index);
	}

	public void setTagToBeIndexed(String tagName) {
		// Keeps an index that is already set, so marking a tag after setIndexOfTag does not reset
		// it to null.
		if (!indexedTags.containsKey(tagName)) {
			indexedTags.put(tagName, null);
		}
	}

	/**
	 * Both wrappers share the delegate, so values written through one are seen by the other. Only
	 * the index map is separate.
	 */
	public IndexedTagDataStore createCopy() {
		return new IndexedTagDataStore(delegate, indexedTags);
	}
}
