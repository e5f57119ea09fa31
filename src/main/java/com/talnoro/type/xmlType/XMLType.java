/*
 * Singleton StringType whose constructor replaces code 7 with 15 and the name with XML. Values
 * keep string comparison and increment but show XMLTypeInfo's icon and tip.
 */
package com.talnoro.type.xmlType;

import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.stringType.StringType;

public class XMLType extends StringType {
	private static final Type S_instance = new XMLType();

	private XMLType() {
		super();
		setType(15); 
		setName("XML");//$NON-NLS-1$
	}
	
	public static Type getInstance() {
		return S_instance;
	}

	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new XMLTypeInfo();
	}
}
