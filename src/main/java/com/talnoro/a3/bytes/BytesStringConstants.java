/*
 * Holds the IDs and inline schema names shared by the hex-string formatter, field expander and
 * schema source. The plugin, the expander and the schema source all look these values up, so a
 * value changed here must still match the formatter ID typed in the plugin and the contents of the
 * bundled schema file.
 */
package com.talnoro.a3.bytes;

import com.talnoro.schema.SchemaType;

/**
 * Fields of an interface are implicitly public, static and final, so each one here is a shared
 * constant.
 */
public interface BytesStringConstants {

    /**
     * The ID of the node formatter that allows the user to enter hex strings.
     */
    String NODE_FORMATTER_ID = "bytes_string_encoding_node_formatter"; //$NON-NLS-1$

    /**
     * The ID of the field expander that renders hex strings.
     */
    String FIELD_EXPANDER_ID = "bytes_string_encoding_fieldexpander"; //$NON-NLS-1$

    /**
     * The name of the in-line schema.
     */
    String INLINE_SCHEMA_NAME = "HexStringInline"; //$NON-NLS-1$

    /**
     * The {@link SchemaType} which identifies the in-line schema to use.
     */
    SchemaType INLINE_SCHEMA_TYPE = new SchemaType(INLINE_SCHEMA_NAME, null);

    /**
     * The root definition name in the schema that maps to the string type.
     */
    public static final String INLINE_SCHEMA_DEFAULT_ROOT_ID = "HexString"; //$NON-NLS-1$
}
