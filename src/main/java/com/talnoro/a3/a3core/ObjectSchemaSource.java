/*
 * Supplies the fixed "Object" schema type, loaded from a classpath resource, and removes one
 * leading "#" from meta type strings.
 */
package com.talnoro.a3.a3core;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class ObjectSchemaSource extends FixedSchemaSource {
	public static final SchemaType OBJECT_SCHEMA = new SchemaType("Object", null);
	private static final String OBJECT_SCHEMA_FILE = "com/talnoro/a3/a3core/ObjectSchema.gsc";

	public ObjectSchemaSource() {
		super(OBJECT_SCHEMA);
	}

	@Override
	public String convertMetaType(String metaInfo) {
		// "#Foo" becomes "Foo" and "Foo" passes unchanged; only one "#" is removed, and a null
		// metaInfo throws NullPointerException.
		if (metaInfo.startsWith("#")) {
			return metaInfo.substring("#".length());
		} else {
			return metaInfo;
		}
	}

	@Override
	protected URL getURL() {
		return GeneralUtils.getResourceURL(OBJECT_SCHEMA_FILE);
	}

}
