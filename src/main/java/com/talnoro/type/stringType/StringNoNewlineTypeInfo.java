/*
 * Supplies the icon path and hover tip for the newline-restricted string type. The icon path is
 * the same image the plain string info uses, so both types show the same icon.
 */
package com.talnoro.type.stringType;

import com.talnoro.type.DefaultTypeInfo;

public class StringNoNewlineTypeInfo extends DefaultTypeInfo {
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
		return " Newline character restricted String fields can only contain Unicode characters and contain no newline characters, eg 'name#5'.";//$NON-NLS-1$
	}

}
