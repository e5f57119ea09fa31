/*
 * Supplies the fixed "Bytes" schema type, whose schema definition is loaded from a classpath
 * resource found through GeneralUtils.getResourceURL.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class RawByteArraySchemaSource extends FixedSchemaSource {

	/** Type of schemas provided by this source. */
	public final static SchemaType SCHEMA_TYPE = new SchemaType("Bytes", GHMessages.RawByteArraySchemaSource_schemaTypeDisplayName); //$NON-NLS-1$

	/** The GSC file that defines the raw byte array message format schema. */
	private final static String SCHEMA_FILE = "com/talnoro/a3/a3core/RawByteArraySchema.gsc";

	/**
	 * Create a new fixed schema source for the raw byte array schema type.
	 */
	public RawByteArraySchemaSource() {
		super(SCHEMA_TYPE);
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.schema.FixedSchemaSource#getURL()
	 */
	@Override
	protected URL getURL() {
		// Passes only the resource path, unlike the Stream and Text sources, which also pass
		// "com.talnoro.a3".
		return GeneralUtils.getResourceURL(SCHEMA_FILE);
	}

}
