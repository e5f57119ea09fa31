package com.talnoro.a3.a3utils.attachments;

import com.talnoro.fieldactions.FieldAction;

/**
 * The field action and format to apply to an attachment.
 */
public class AttachmentData {

	/**
	 * Both fields are final and set only by the constructor.
	 */
	private final FieldAction m_attachment;
	private final AttachmentFormat m_format;

	public AttachmentData(final FieldAction attachment, final AttachmentFormat format) {
		m_attachment = attachment;
		m_format = format;
	}

	/**
	 * @return the attachment
	 */
	public FieldAction getAttachment() {
		return m_attachment;
	}

	/**
	 * @return the format
	 */
	public AttachmentFormat getFormat() {
		return m_format;
	}

}
