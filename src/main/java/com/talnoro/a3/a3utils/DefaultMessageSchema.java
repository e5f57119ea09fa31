/*
 * Describes a message schema as a formatter id, an optional schema source id and an optional array
 * of supported schema types. All three are set once at construction and returned unchanged.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;

public class DefaultMessageSchema implements MessageSchema
{

	private final SchemaType[] m_schemaTypes;
	private final String m_schemaSourceId;
	private final String m_formatterId;

	public DefaultMessageSchema( String formatterID, SchemaSource source)
	{
		this( formatterID, source, null );
	}


	public DefaultMessageSchema( String formatterID, SchemaSource source, SchemaType[] supportedTypes )
	{
		this.m_formatterId = formatterID;
		// Only the source's id is kept, so a null source leaves the source id null.
		this.m_schemaSourceId = source == null ? null : source.getID();
		this.m_schemaTypes = supportedTypes;
	}

	public DefaultMessageSchema(String formatterID) {
		this(formatterID, null, null);
	}

	/**
	 * @return Returns the formatter.
	 */
	@Override
	public String getMessageFormatterID() {
		return this.m_formatterId;
	}


	@Override
	public SchemaType[] getSupportedSchemaTypes()
	{
		// Returns the stored array itself, which is null when either shorter constructor was used.
		return m_schemaTypes;
	}


	@Override
	public String getSchemaSourceID() {
		return this.m_schemaSourceId;
	}

}
