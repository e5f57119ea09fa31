/*
 * Supplies the fixed "Map" schema type, whose definition is read from a bundled resource located
 * through GeneralUtils. It also removes a leading "#" from meta-type text.
 */
package com.talnoro.a3.a3core;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

/**
 * GH Map schema source, loaded from a fixed schema resource.
 */
public class MapSchemaSource extends FixedSchemaSource {
    public static final SchemaType MAP_SCHEMA_TYPE = new SchemaType("Map", null);

    private static final String MAP_SCHEMA_FILE = "com/talnoro/a3/a3core/MapSchema.gsc";

    public MapSchemaSource() {
        super(MAP_SCHEMA_TYPE);
    }

    @Override
    public String convertMetaType(String metaInfo) {
        // "#String" becomes "String", and text without the prefix comes back unchanged; metaInfo
        // must not be null.
        if (metaInfo.startsWith("#")) {
            return metaInfo.substring("#".length());
        }
        return metaInfo;
    }

    @Override
    protected URL getURL() {
        return GeneralUtils.getResourceURL(MAP_SCHEMA_FILE);
    }
}
