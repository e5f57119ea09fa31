/*
 * Supplies the fixed "Stream" schema type, loading its definition from a resource looked up with
 * the "com.talnoro.a3" id, and removes one leading "#" from meta type names.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class StreamMessageSchemaSource extends FixedSchemaSource {

	public static final SchemaType STREAM_SCHEMA = new SchemaType("Stream", GHMessages.StreamMessageSchemaSource_schemaTypeDisplayName);
	private static final String STREAM_SCHEMA_FILE = "com/talnoro/a3/a3core/StreamMessageSchema.gsc";


	public StreamMessageSchemaSource() {
		super(STREAM_SCHEMA);
	}

	@Override
	public String convertMetaType(String metaInfo) {
		// "#Count" becomes "Count" and other names pass unchanged; a null metaInfo throws
		// NullPointerException.
		if (metaInfo.startsWith("#")) {
			return metaInfo.substring("#".length());
		} else {
			return metaInfo;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.schema.FixedSchemaSource#getURL()
	 */
	@Override
	protected URL getURL() {
		return GeneralUtils.getResourceURL("com.talnoro.a3", STREAM_SCHEMA_FILE);
	}
	
}
