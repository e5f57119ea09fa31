/*
 * Provides the inline hex-string schema under BytesStringConstants.INLINE_SCHEMA_TYPE, loading its
 * contents from the schema file bundled in "com.talnoro.a3", which EclipseUtils finds.
 */
package com.talnoro.a3.bytes;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.utils.EclipseUtils;

import java.net.URL;

public class BytesStringInlineSchemaSource extends FixedSchemaSource {

    private static final String SCHEMA_FILE = "schemas/com/talnoro/a3/bytes/BytesStringInlineSchema.gsc";

    public BytesStringInlineSchemaSource() {
        super(BytesStringConstants.INLINE_SCHEMA_TYPE);
    }

    @Override
    protected URL getURL() {
        return EclipseUtils.findURL("com.talnoro.a3", SCHEMA_FILE);
    }
}
