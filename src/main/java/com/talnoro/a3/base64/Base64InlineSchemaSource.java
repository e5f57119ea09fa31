/*
 * Schema source for the fixed "Base64Inline" schema type, whose definition file is located in the
 * "com.talnoro.a3" bundle; meta-type names pass through unchanged.
 */
package com.talnoro.a3.base64;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.EclipseUtils;

import java.net.URL;

public class Base64InlineSchemaSource extends FixedSchemaSource {
	/**
	 * Package-visible so Base64SupportPlugin registers its field expander against this same
	 * instance; it has no display name.
	 */
	static final SchemaType SCHEMA_TYPE = new SchemaType("Base64Inline", null);

	private static final String SCHEMA_FILE = "schemas/com/talnoro/a3/base64/Base64InlineSchema.gsc";

	public Base64InlineSchemaSource() {
		super(SCHEMA_TYPE);
	}

	@Override
	public String convertMetaType(String metaInfo) {
		return metaInfo; // there is only one type
	}

	@Override
	protected URL getURL() {
		return EclipseUtils.findURL("com.talnoro.a3", SCHEMA_FILE);
	}
}
