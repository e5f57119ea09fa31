package com.talnoro.type.timeType;

import com.talnoro.type.Type;

import java.text.ParseException;

/**
 * A time type registered under the name XMLTime.
 *
 */
public class XMLTimeType extends TimeType {
	private static final Type S_instance = new XMLTimeType();

	public static Type getInstance() {
		return S_instance;
	}

	private XMLTimeType() {
		// Keeps TimeType's code and formatting and changes only the name.
		super(); 
		setName("XMLTime");
	}
	
	/**
	 * @return The given value; throws ParseException if argument does not parse.
	 */
	@Override
	public Object validate(Object itemValue) throws ParseException {
		// Only a parse failure matters here; the parsed result is discarded and the original value
		// is returned unchanged.
		super.validate(itemValue);
		
		// Any validation or parsing errors are thrown as exceptions, we are happy
		// at this point...
		return itemValue;
	}
}
