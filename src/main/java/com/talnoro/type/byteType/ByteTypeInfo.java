/*
 * Supplies the byte icon path and the tip giving the range -128 to 127; DefaultTypeInfo.getIcon
 * loads the icon from that path.
 */
package com.talnoro.type.byteType;

import com.talnoro.type.DefaultTypeInfo;

public class ByteTypeInfo extends DefaultTypeInfo {
	private static final String BYTE_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/byte.png";
	
	protected String getIconString() {
		return BYTE_ICON_STRING;
	 }
	
	public String getTip() {
		 return "Byte fields can only contain numeric values in the range '-128' to '127', eg '12'. Any floating point numbers will not be rounded to the nearest Byte value.";
	 }
}
