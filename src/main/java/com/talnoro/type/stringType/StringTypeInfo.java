/*
 * Supplies the icon path and hover tip for the plain String type. StringType creates it in
 * createTypeInfoInstance, while XMLType and the newline-restricted type return their own info
 * classes.
 */
package com.talnoro.type.stringType;

import com.talnoro.type.DefaultTypeInfo;

public class StringTypeInfo extends DefaultTypeInfo {
	private static final String STRING_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/string.png";//$NON-NLS-1$
	

	/* (non-Javadoc)
	 * @see com.talnoro.type.DefaultTypeInfo#getIconString()
	 */
	@Override
	protected String getIconString() {
		return STRING_ICON_STRING;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.type.TypeInfo#getTip()
	 */
	@Override
	public String getTip() {
		return "String fields can only contain Unicode characters, eg 'name#5'.";//$NON-NLS-1$
	}

}
