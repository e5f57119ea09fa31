/*
 * Presents a caller-supplied map as a tag store whose names are the map keys. The map is held by
 * reference, so changes made through setValue and changes made to the map elsewhere are visible to
 * each other. Metadata lookups for action groups, descriptions, descriptors, factories and types
 * throw UnsupportedOperationException.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.FieldActionGroup;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapTagDataStore extends AdapterTagDataStore {
	private final Map<String, Object> m_map;
	
	public MapTagDataStore(Map<String, Object> map) {
		super();
		m_map = map;
	}

	@Override
	public boolean contains(String tagName) {
        return m_map.containsKey(tagName);
	}

	@Override
	public FieldActionGroup getActionGroup(String name) throws TagNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDescription(String name) throws TagNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public TagDescriptor getDescriptor(String tagName) throws TagNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public TagFactory getFactory(String tagName) throws TagNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<String> getNames() {
        // Returns a copy of the key set, so callers can change it without touching the map.
        return new HashSet<String>(m_map.keySet());
	}

	@Override
	public TagType getType(String tagName) throws TagNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
        return m_map.size(); 
	}

	@Override
	public void setValue(String name, Object value) throws TagNotFoundException {
		// put accepts any name, so this setValue never raises TagNotFoundException.
		m_map.put(name, value);
	}

}
