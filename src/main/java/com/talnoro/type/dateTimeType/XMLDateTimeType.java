/*
 * Singleton date-time variant named "XMLDate-Time"; it keeps code 11 from the DateTimeType
 * constructor.
 */
package com.talnoro.type.dateTimeType;

import com.talnoro.type.Type;

import java.text.ParseException;

public class XMLDateTimeType extends DateTimeType{
	private static final Type S_instance = new XMLDateTimeType();
	
	private XMLDateTimeType(){
		super();
		setName("XMLDate-Time");
	}
	public static Type getInstance(){
		return S_instance;
	}
	
	public Object validate(Object object) throws ParseException {
		// The parent's result is discarded: only its exceptions matter, and valid input is
		// returned exactly as given.
		super.validate(object);
		return object;
	}

}
