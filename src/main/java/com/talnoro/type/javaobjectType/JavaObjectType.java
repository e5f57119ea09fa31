/*
 * Singleton type, code 16 and name "pojo", for arbitrary Java objects: it renders a Serializable
 * value as the hex of its Java serialization, falls back to toString otherwise, and refuses the
 * text-oriented actions that DefaultType would allow.
 */
package com.talnoro.type.javaobjectType;

import com.talnoro.type.DefaultType;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.utils.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JavaObjectType extends DefaultType {
	private static final Type S_instance = new JavaObjectType();

	private JavaObjectType() {
		super(16, "pojo");
	}
	
	public static Type getInstance() {
		return S_instance;
	}

	protected TypeInfo createTypeInfoInstance() {
		return new ObjectTypeInfo();
	}

	public String toString(Object object) {
		if (object != null) {
			if ( object instanceof Serializable) {
				try {
					// Serialization can still fail with an IOException, such as
					// NotSerializableException when a field holds a non-serializable object; the
					// catch then falls back to toString.
					byte[] ba = X_objectToByteArray( object);
					return GeneralUtils.toHex(ba);
				} catch (IOException ioe) {
					return object.toString();
				}				
			} else {
				return object.toString();
			}
		} else {
			return null;
		}
	}
	
	private byte[] X_objectToByteArray(Object o) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream( baos);
		oos.writeObject(o);
		// Closing flushes the object stream's buffer into baos; reading the array before that
		// could miss bytes.
		oos.close();
		return baos.toByteArray();
	}
	
	public boolean isActionSupportted(String actionName) {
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
