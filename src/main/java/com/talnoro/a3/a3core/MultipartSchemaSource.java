/*
 * Fixed schema source of type "Multipart", whose schema is loaded from a resource on the classpath
 * through GeneralUtils.getResourceURL.
 */
package com.talnoro.a3.a3core;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class MultipartSchemaSource extends FixedSchemaSource {

    public static final SchemaType MULTIPART_SCHEMA_TYPE = new SchemaType("Multipart", null);

	private static final String MULTIPART_SCHEMA_FILE = "com/talnoro/a3/a3core/MultipartSchema.gsc";

	public MultipartSchemaSource() {
		super(MULTIPART_SCHEMA_TYPE);
	}

	@Override
    protected URL getURL() {
		return GeneralUtils.getResourceURL(MULTIPART_SCHEMA_FILE);
	}

}
