/*
 * Supplies the fixed byte-array inline schema that the expander requests by
 * ByteArrayConstants.INLINE_SCHEMA_TYPE. The schema is loaded from a file located inside the
 * "com.talnoro.a3" plugin.
 */
package com.talnoro.a3.bytes;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.utils.EclipseUtils;

import java.net.URL;

public class ByteArrayInlineSchemaSource extends FixedSchemaSource {

    private static final String SCHEMA_FILE = "schemas/com/talnoro/a3/bytes/ByteArrayInlineSchema.gsc"; //$NON-NLS-1$


    public ByteArrayInlineSchemaSource()  {
        super(ByteArrayConstants.INLINE_SCHEMA_TYPE);
    }

    @Override
    protected URL getURL() {
        return EclipseUtils.findURL("com.talnoro.a3", SCHEMA_FILE); //$NON-NLS-1$
    }
}
