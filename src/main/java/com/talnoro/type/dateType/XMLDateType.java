/*
 * A Date variant named XMLDate that keeps DateType's type code and validation rules but hands back
 * the caller's input unchanged once it passes.
 */
package com.talnoro.type.dateType;

import com.talnoro.type.Type;

import java.text.ParseException;

public class XMLDateType extends DateType {

	private static final Type S_instance = new XMLDateType();

	private XMLDateType() {
		setName("XMLDate");
	}

	public static Type getInstance() {
		return XMLDateType.S_instance;
	}

	@Override
	public Object validate(Object object) throws ParseException {
		// Called only for its exception; a ParseException here aborts before the return.
		super.validate(object);
		return object; // the original object is returned, not the parsed value
	}

}
