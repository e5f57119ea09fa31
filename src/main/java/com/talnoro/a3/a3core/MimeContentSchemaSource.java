/*
 * Fixed schema source of type "Mime Content", whose schema is loaded from a resource on the
 * classpath through GeneralUtils.getResourceURL.
 */
package com.talnoro.a3.a3core;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class MimeContentSchemaSource extends FixedSchemaSource {

    public static final SchemaType SCHEMA_TYPE =  new SchemaType("Mime Content", null);

	private static final String MIME_CONTENT_SCHEMA_FILE = "com/talnoro/a3/a3core/MimeContentSchema.gsc";

	public MimeContentSchemaSource() {
		super(SCHEMA_TYPE);
	}

	@Override
    protected URL getURL() {
		return GeneralUtils.getResourceURL(MIME_CONTENT_SCHEMA_FILE);
	}

}
