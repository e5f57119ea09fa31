package com.talnoro.schema;

import com.google.common.collect.Iterators;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Collection of properties as a whole, could be used either as return value of {@link SchemaSource#getProperties()},
 * either {@link Schema#getMetaInfo()} or maybe attached to Nodes like Operation, Message, Message Field etc. 
 */
public class SchemaProperties implements Iterable<SchemaProperty>{

	/**
	 * Keyed by property name, so adding a property with an existing name replaces the earlier one.
	 */
	private final HashMap<String, SchemaProperty> properties;

	public SchemaProperties() {
		this.properties = new HashMap<String, SchemaProperty>(1);
	}
	
	public SchemaProperties(Iterable<SchemaProperty> schemaProperties) {
		this();
		this.addAll(schemaProperties);
	}
	
	public void add(SchemaProperty property) {
		// Properties that are null, or have a null or empty name, are dropped without notice.
		if (property != null && property.getName() != null && property.getName().length() != 0){
			this.properties.put(property.getName(), property);
		}
	}
	
	public void addAll(Iterable<SchemaProperty> properties) {
		if (properties != null) {
			for (SchemaProperty property : properties) {
				this.add(property);
			}
		}
	}
	
	public SchemaProperty get(String name) {
		return this.properties.get(name);
	}
	
	public boolean has(String name) {
		return this.properties.containsKey(name);
	}
	
	public boolean isEmpty() {
		return this.properties.isEmpty();
	}

	@Override
	public Iterator<SchemaProperty> iterator() {
		// Order follows the HashMap and is not the order of adding; removing through the iterator
		// is blocked.
		return Iterators.unmodifiableIterator(this.properties.values().iterator());
	}
}
