/*
 * Holds the identifiers the Base64 plugin registers under, the property keys for its field
 * expander settings, and a catalogue of Base64 alphabet variants. Each variant fixes the
 * characters for values 62 and 63, an optional padding character and a line length.
 */
package com.talnoro.a3.base64;

/**
 * Contains static constants which define various aspects of the Base64 plugin.
 *
 */
public final class Base64Constants {

	/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - * 
	 *                                                                REQUIRED IDS                                                                 * 
	 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
	public static final String ENCODING_NODE_PROCESSOR_ID = "base64_processor"; //$NON-NLS-1$
	public static final String ENCODING_NODE_FORMATTER_ID = "base64_node_formatter"; //$NON-NLS-1$
	public static final String FIELD_EXPANDER_ID = "base64_fieldexpander"; //$NON-NLS-1$
	public static final String INLINE_SCHEMA_SOURCE_ID = "Base64Inline"; //$NON-NLS-1$
	public static final String INLINE_SCHEMA_DEFAULT_ROOT_ID = "Base64"; //$NON-NLS-1$
	public static final String BYTE_ARRAY_DISPLAY_NAME = "Base64"; //$NON-NLS-1$
	
	// content recognition provider
	public static final String CONTENT_RECOGNITION_ID = "base64_content_recog"; //$NON-NLS-1$
	
	// field expander properties
	public static final String C62_PREF = "c62_pref"; //$NON-NLS-1$
	/**
	 * Together with C62_PREF, these keys are read by Base64FieldExpander and written back with
	 * resolved values. The 62, 63 and padding keys hold single characters, with an empty padding
	 * string meaning none, and the length key holds a decimal number.
	 */
	public static final String C63_PREF = "c63_pref"; //$NON-NLS-1$
	public static final String PAD_PREF = "pad_pref"; //$NON-NLS-1$
	public static final String LEN_PREF = "len_pref"; //$NON-NLS-1$
	
	/**
	 * A list describing the different styles of base 64 encoding.
	 */
	enum Base64Style {
		RFC1421 ("Privacy-Enhanced Mail (PEM) (RFC 1421)", '+', '/', '=', 64), //$NON-NLS-1$ //$NON-NLS-2$
		RFC2045 ("MIME (RFC 2045)", '+', '/', '=', 76), //$NON-NLS-1$ //$NON-NLS-2$
		RFC3548 ("Standard 'Base64' (RFC 3548 or RFC 4648)", '+', '/', '=', 0), //$NON-NLS-1$ //$NON-NLS-2$
		RFC1642 ("UTF-7 (RFC 1642)", '+', '/', null, 0), //$NON-NLS-1$ //$NON-NLS-2$
		base64url ("URL applications ('base64url' encoding)", '-', '_', null, 0), //$NON-NLS-1$ //$NON-NLS-2$
		XMLNmtoken ("XML name tokens (Nmtoken)", '.', '-', null, 0), //$NON-NLS-1$ //$NON-NLS-2$
		XMLName ("XML identifiers (Name)", '_', ':', null, 0), //$NON-NLS-1$ //$NON-NLS-2$
		ProgramV1 ("Program identifiers (variant 1)", '_', '-', null, 0), //$NON-NLS-1$ //$NON-NLS-2$
		ProgramV2 ("Program identifiers (variant 2)", '.', '_', null, 0), //$NON-NLS-1$ //$NON-NLS-2$
		Regex ("Regular expressions", '!', '-', null, 0), //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * Custom fixes nothing: all three characters are null and the length is 0.
		 */
		Custom ("Custom", null, null, null, 0); //$NON-NLS-1$ //$NON-NLS-2$
		
		final String m_description;
		/**
		 * Null only in Custom.
		 */
		final Character m_c62;
		final Character m_c63;
		/**
		 * Null when the style uses no padding character.
		 */
		final Character m_pad;
		/**
		 * Styles without a fixed line length carry 0.
		 */
		final int m_len;

		private Base64Style(String description, Character c62, Character c63, Character pad, int len) {
			m_description = description;
			m_c62 = c62;
			m_c63 = c63;
			m_pad = pad;
			m_len = len;
		}
		public Character getChar62() {
			return m_c62;
		}
		public Character getChar63() {
			return m_c63;
		}
		public Character getPaddingChar() {
			return m_pad;
		}
		public int getLineLength() {
			return m_len;
		}
		/**
		 * Returns the description, so the constant shows as that text wherever its string form is
		 * displayed.
		 */
		public String toString() {
			return m_description;
		}
	}
	
	/** 
	 * <p>Enforce uninstantiability</p>
	 **/
	private Base64Constants(){};
}
