package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Supplied per schema by a ByteArrayEncodingPlugin so that byte fields can be decoded with the
 * right charset.
 */
public interface ByteArrayEncoding {

	/**
	 * Determine the encoding for the specified
	 * byte node contents.
	 * 
	 * @param field
	 * @param header
	 * @return the encoding for the field (can be NULL)
	 */
	public String getEncodingForField(MessageFieldNode field, MessageFieldNode header);
	
	/**
	 * Return the encoding to expand the contents passed as a parameter
	 * 
	 * @param contents
	 * @param header
	 */
	public String getEncodingForContents(byte[] contents, MessageFieldNode header);	
}
