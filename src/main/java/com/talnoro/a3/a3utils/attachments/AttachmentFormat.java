/*
 * Lists the two attachment formats; toString returns the display name rather than the constant
 * name.
 */
package com.talnoro.a3.a3utils.attachments;

/**
 * Attachment format options.
 */
public enum AttachmentFormat {
	TEXT("Text"),
	BINARY("Binary"),
	;

	private final String m_displayName;

	private AttachmentFormat(final String displayName) {
		m_displayName = displayName;
	}

	@Override
	public String toString() {
		return m_displayName;
	}
}
