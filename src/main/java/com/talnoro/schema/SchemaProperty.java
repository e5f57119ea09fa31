package com.talnoro.schema;

import com.talnoro.config.Config;

/**
 * Object that contains meta information about schemas.
 */
public class SchemaProperty {

	static final String PROPERTY_NAME = "name";
	static final String PROPERTY_VALUE = "value";
	static final String SOURCE_CATEGORY = "metaInfo";

	public static final String INTERACTION_TYPE = "interactionType";
	
	private final String m_name;
	private final Object m_value;
	private final String m_sourceCategory;
	
	public SchemaProperty(final String name, final Object value) {
		this(name, value, null);
	}
	
	public SchemaProperty(final String name, final Object value, final String sourceCategory){
		m_name = name;
		m_value = value;
		m_sourceCategory = sourceCategory;
	}
	
	/**
	 * @return schema property name
	 */
	public String getName(){
		return m_name;
	}

	/**
	 * Gets the value as a String, if the value isn't a string it will return null.
	 * @return the value as a {@code String} or null if the actual value isn't a string.
	 * @see #getObject()
	 */
	public String getValue(){
		return m_value instanceof String ? (String)m_value : null;
	}

	/**
	 * Gets the source category.
	 * @return the source category or null
	 */
	public String getSourceCategory() {
		return m_sourceCategory;
	}

	/**
	 * Returns an object value: it can be a primitive or an object.
	 * If the object is an Array, it is an Object[].
	 * If primitive array, either specialized type (String[], for ex)
	 * or an Object[]
	 * @return Object the property value
	 */
	public Object getObject(){
		return m_value;
	}
	
	
	void saveState(final Config config) {
		config.set(PROPERTY_NAME, getName());
		// Saves only string values; any other value type is stored as null.
		config.set(PROPERTY_VALUE, getValue());
		config.set(SOURCE_CATEGORY, getSourceCategory());
	}
	
	@Override
	public String toString() {
		return String.format("{%s} %s = %s", getSourceCategory(), getName(), getObject() == null ? "null" : getObject().toString());
	}
	
	/**
	 * Falls back to the schema's own properties when none were given; returns null rather than an
	 * empty set if that also gives nothing.
	 */
	public static SchemaProperties orSchemaDefaults(SchemaProperties properties, final Schema schema){
		if (schema != null && (properties == null || properties.isEmpty())){
			properties = Schema.toSchemaProperties(schema);
			if (properties.isEmpty())
				return null;
		}
		
		return properties;
	}
}
