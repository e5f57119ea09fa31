/*
 * Supplies the object icon path for JavaObjectType and returns null as its tip, so no hint text is
 * offered.
 */
package com.talnoro.type.javaobjectType;

import com.talnoro.type.DefaultTypeInfo;

public class ObjectTypeInfo extends DefaultTypeInfo {

	private static final String OBJECT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/object.png";

	protected String getIconString() {
		return OBJECT_ICON_STRING;
	}

	public String getTip() {
		return null;
	}
}
