/*
 * UnsignedInt type covering 0 to 4294967295, a range wider than int. validate checks the text with
 * a Long but returns the trimmed string itself, so accepted values stay strings.
 */
package com.talnoro.type.intType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

import java.text.ParseException;

public class UnsignedIntType extends IntType {

	public static final String UNSIGNED_INT_STRING = "UnsignedInt";

	public static final String        MAX_VALUE = "4294967295"; //2^32 - 1
	public static final String        MIN_VALUE = "0";
	
	/**
	 * Parsed from MAX_VALUE, so the limit text and the numeric bound cannot drift apart.
	 */
	private static final Long         MAX_UNSIGNED_INT = new Long(MAX_VALUE);
	private static final Type         S_instance = new UnsignedIntType();

	private UnsignedIntType() {
		setType(25);
		setName(UNSIGNED_INT_STRING);
	}

	public static Type getInstance() {
		return UnsignedIntType.S_instance;
	}

	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new UnsignedIntTypeInfo();
	}

	@Override
	public Object validate(Object object) throws ParseException {

		// This check runs before trimming, so "  " counts as non-empty and is then rejected by the
		// length test below.
		if (object == null
		|| (ObjectValidator.getValidator().isAcceptEmptyStrings() && (object.toString().length() == 0))) {
			return null;
		}

		try {
			String val = object.toString().trim();
			// Input over ten characters or with a leading minus is rejected before parsing;
			// "4294967296" has ten digits, parses, and fails the comparison.
			if (val.length() > 0 && val.length() <= MAX_VALUE.length() && !val.startsWith("-")) {
				Long t = new Long(val);
				if (t <= MAX_UNSIGNED_INT) {
					return val;
				}
			}
		} catch (NumberFormatException e) {}
		
		// Every rejected input ends up here, including text that Long cannot parse.
		throw new ParseException(getTypeInfo().getTip(), 0);
	}	

}
