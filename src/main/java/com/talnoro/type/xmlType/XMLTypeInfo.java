/*
 * Supplies the xml.png icon path and a hover tip for XML fields. XMLType returns it from
 * createTypeInfoInstance, so these replace the plain string icon and tip.
 */
package com.talnoro.type.xmlType;

import com.talnoro.type.DefaultTypeInfo;

public class XMLTypeInfo extends DefaultTypeInfo {
	private static final String XML_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/xml.png";//$NON-NLS-1$
	

	/* (non-Javadoc)
	 * @see com.talnoro.type.DefaultTypeInfo#getIconString()
	 */
	@Override
	protected String getIconString() {
		return XML_ICON_STRING;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.type.TypeInfo#getTip()
	 */
	@Override
	public String getTip() {
		return "XML fields can only contain Unicode characters, eg 'name#5'.";//$NON-NLS-1$
	}

}
