/*
 * Supplies the char icon path and the tip saying that a char field holds one Unicode character.
 */
package com.talnoro.type.charType;

import com.talnoro.type.DefaultTypeInfo;

public class CharTypeInfo extends DefaultTypeInfo {
	private static final String CHAR_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/char.png";
	
	protected String getIconString() {
		return CHAR_ICON_STRING;
	 }
	
	public String getTip() {
		 return "Char fields can only contain one Unicode character, eg 'n', '5', '#'.";
	 }
}
