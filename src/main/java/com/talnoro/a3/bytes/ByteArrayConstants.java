package com.talnoro.a3.bytes;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.SchemaType;

/**
 * Shared ids and preference keys for byte array handling; these strings are stored and looked up,
 * so changing one breaks saved settings and registrations.
 */
public final class ByteArrayConstants {
	private ByteArrayConstants() {
	}

	public static final String ENCODING_NODE_PROCESSOR_ID = "byte_array_encoding_processor"; //$NON-NLS-1$

	public static final String ENCODING_NODE_FORMATTER_ID = "byte_array_encoding_node_formatter"; //$NON-NLS-1$

	public static final String FIELD_EXPANDER_ID = "byte_array_encoding_fieldexpander"; //$NON-NLS-1$

	public static final SchemaType INLINE_SCHEMA_TYPE = new SchemaType("ByteArrayInline", GHMessages.ByteArrayConstants_schemaTypeDisplayName); //$NON-NLS-1$

	public static final String INLINE_SCHEMA_DEFAULT_ROOT_ID = "ByteArray"; //$NON-NLS-1$

	public static final String ENCODING_PROPERTY = "byte_array_encoding_property"; //$NON-NLS-1$

	/**
	 * The name is spelled UFT, but the value is a real charset name.
	 */
	public static final String UFT8 = "UTF-8"; //$NON-NLS-1$

	public static final String UFT16 = "UTF-16"; //$NON-NLS-1$

	public static final String BYTE_ARRAY_DISPLAY_NAME = "Byte Array"; //$NON-NLS-1$

	public static final String ENCODING_PREF = "byte_array_encoding_pref"; //$NON-NLS-1$

	public static final String EOL_PREF = "byte_array_eol_pref"; //$NON-NLS-1$

	public static final String CONTENT_RECOGNITION_ID = "byte_array_content_recog"; //$NON-NLS-1$

	@SuppressWarnings("nls")
	public static final String RAW_BYTE_ARRAY_SCHEMA = "Bytes"; //$NON-NLS-1$
	
	/**
	 * Key used to store map containing encoding settings for each node
	 * in the schema mapped to by the node's ID (as a string).
	 * In other words: the map is <b>schema-specific</b>.
	 *
	 */
	public static final String ENCODING_SETTINGS_PREF = "byte_array_encoding_settings"; //$NON-NLS-1$
}
