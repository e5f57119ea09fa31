package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class TextSchemaSource extends FixedSchemaSource {

	public final static SchemaType SCHEMA_TYPE = new SchemaType("Text", GHMessages.TextSchemaSource_schemaTypeDisplayName); //$NON-NLS-1$
	private static final String TEXT_SCHEMA_FILE = "com/talnoro/a3/a3core/TextSchema.gsc";


	public TextSchemaSource() {
		super(SCHEMA_TYPE);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.talnoro.schema.FixedSchemaSource#getURL()
	 */
	@Override
	protected URL getURL() {
		return GeneralUtils.getResourceURL("com.talnoro.a3", TEXT_SCHEMA_FILE);
	}
	
}
