/*
 * Singleton string type named nnString. It reuses StringType's line-by-line comparison and text
 * increment, and swaps in StringNoNewlineTypeInfo for its icon and tip.
 */
package com.talnoro.type.stringType;

import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

public class StringNoNewlinesType extends StringType {
	
	private static final Type S_instance = new StringNoNewlinesType();
	
	/**
	 * Drops everything up to and including the first "nn", so "nnString" gives "String". Text
	 * without "nn" comes back unchanged.
	 */
	public static String getDislpayString(String typeString) {
		int index = typeString.indexOf("nn");
		if (index != -1) {
			typeString = typeString.substring(index + "nn".length());
		}
		return typeString;
	}

	protected StringNoNewlinesType() {
		super();
		// Replaces the code 7 that the StringType constructor set.
		setType(17);
		setName("nnString");//$NON-NLS-1$
	}
	
	/**
	 * @return Returns the single allowable instance of the class.
	 */
	public static Type getInstance() {
		return S_instance;
	}

	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new StringNoNewlineTypeInfo();
	}
}
