/*
 * Singleton type, code 13 and name "Object", with a protected constructor so subclasses can reuse
 * it; it refuses text-oriented actions.
 */
package com.talnoro.type.objectType;

import com.talnoro.type.DefaultType;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

public class ObjectType extends DefaultType {
	private static final Type S_instance = new ObjectType();

	protected ObjectType() {
		super(13, "Object");
	}

	public static Type getInstance() {
		return S_instance;
	}

	protected TypeInfo createTypeInfoInstance() {
		return new ObjectTypeInfo();
	}

	public boolean isActionSupportted(String actionName) {
		// An action passes only if DefaultType allows it and it is not Schema, XPath, Regex,
		// Length or Regular Expression.
		if (super.isActionSupportted(actionName)) {
			if ( actionName.equals("Schema")
					|| actionName.equals("XPath") 
					|| actionName.equals("Regex") 
					|| actionName.equals("Length") 
					|| actionName.equals("Regular Expression")) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}					
	}
}
