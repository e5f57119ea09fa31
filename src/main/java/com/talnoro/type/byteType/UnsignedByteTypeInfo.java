/*
 * Supplies the icon path shared with the signed byte type and the tip for unsigned byte fields;
 * UnsignedByteType.validate uses that tip as its error message.
 */
package com.talnoro.type.byteType;

import com.talnoro.type.DefaultTypeInfo;

public class UnsignedByteTypeInfo extends DefaultTypeInfo {
	private static final String UNSIGNED_BYTE_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/byte.png";
	private static final String INVALID_UNSIGNED_BYTE_STRING = "UnsignedByte fields can only contain numeric values in the range '0' to '255', eg '12'. Any floating point numbers will be rounded to the nearest UnsignedByte value.";

	protected String getIconString() {
		return UNSIGNED_BYTE_ICON_STRING;
	 }
	
	public String getTip() {
		 return INVALID_UNSIGNED_BYTE_STRING;
	 }

}
