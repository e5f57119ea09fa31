package com.talnoro.schema;

@SuppressWarnings("PMD.DataClass")
public class SchemaProviderEvent {

	/**
	 * Only one kind of event exists: a schema source was added.
	 */
	public enum Type {
		SCHEMA_SOURCE_ADDDED
	}

	final private Type m_type;
	final private SchemaSource m_schemaSource;

	public Type getType() {
		return m_type;
	}

	/**
	 * @return The associated source schema, if known
	 */
	public SchemaSource getSchemaSource() {
		return m_schemaSource;
	}

	private SchemaProviderEvent(Type type, SchemaSource schemaSource) {
		m_type = type;
		m_schemaSource = schemaSource;
	}

	/**
	 * Create a event for a source schema added event.
	 */
	static SchemaProviderEvent createSchemaSourceAdded(SchemaSource schemaSource) {
		return new SchemaProviderEvent(Type.SCHEMA_SOURCE_ADDDED, schemaSource);
	}

}
