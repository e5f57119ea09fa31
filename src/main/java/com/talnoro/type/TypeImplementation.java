/*
 * Holds the default type behaviour that more specific types can override: null-safe equality,
 * numeric increment checks, string conversion, an increment that leaves the value unchanged, and
 * conversion for the message, boolean and object type ints only. It also builds the shared
 * validation messages once, when the class loads. The date, time and date-time messages embed
 * sample renderings of one fixed example date, and the numeric messages embed each Java
 * primitive's MIN_VALUE (-MAX_VALUE for double and float) and MAX_VALUE. valueOf sends boolean
 * input through toBoolean, which turns booleans, strings and numbers into a Boolean or throws
 * ParseException.
 */
package com.talnoro.type;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.FlexibleDateFormatter;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

/**
 * Base implementation shared by types.
 *
 */
public class TypeImplementation{

	/**
	 * This must stay declared above the INVALID_DATE, TIME and DATETIME messages: static fields
	 * initialise in source order, so moving it lower would hand those formatters a null date while
	 * the class loads.
	 */
	private static Date s_exampleDate = createExampleDate();
	
	static final String INVALID_BOOLEAN_STRING = GHMessages.TypeImplementation_invalidBooleanString;
	protected static final String INVALID_STRING_STRING = GHMessages.TypeImplementation_invalidStringString;
	protected static final String INVALID_STRING_NONEWLINE_STRING = GHMessages.TypeImplementation_invalidStringNoNewLine;
	protected static final String INVALID_XML_STRING = GHMessages.TypeImplementation_invalidXmlString;
	protected static final String INVALID_CHARACTER_STRING = GHMessages.TypeImplementation_invalidCharString;
	static final String INVALID_MESSAGE_STRING = GHMessages.TypeImplementation_invalidMsgString;
	protected static final String INVALID_QNAME_STRING = "field can only contain QNames"; //TODO NLS
	/**
	 * The same example date is shown three ways (FlexibleDateFormatter's standard, default and ISO
	 * 8601 forms), so the message can show each accepted input style.
	 */
	protected static final String INVALID_DATE_STRING = MessageFormat.format(GHMessages.TypeImplementation_invalidDateString,
			FlexibleDateFormatter.formatDate(s_exampleDate), 
			FlexibleDateFormatter.formatDateDefault(s_exampleDate), 
			FlexibleDateFormatter.formatISO8601Date(s_exampleDate, false));

	protected static final String INVALID_TIME_STRING = MessageFormat.format(GHMessages.TypeImplementation_invalidTimeString, 
			FlexibleDateFormatter.formatTime(s_exampleDate), 
			FlexibleDateFormatter.formatISO8601Time(s_exampleDate, false));

	protected static final String INVALID_DATETIME_STRING = MessageFormat.format(GHMessages.TypeImplementation_invalidDataTimeString, 
			FlexibleDateFormatter.formatDateTime(s_exampleDate),
			FlexibleDateFormatter.formatDateTimeDefault(s_exampleDate), 
			FlexibleDateFormatter.formatISO8601DateTime(s_exampleDate, false));

	protected static final String INVALID_BYTEARRAY_STRING = GHMessages.TypeImplementation_invalidBytearrayString;
	/**
	 * The range goes in as message arguments, so the byte message shows -128 and 127 and the
	 * integer message shows -2147483648 and 2147483647.
	 */
	protected static final String INVALID_BYTE_STRING = MessageFormat.format(GHMessages.TypeImplementation_invalidByteString, Byte.valueOf(Byte.MIN_VALUE), Byte.valueOf(Byte.MAX_VALUE));
	protected static final String INVALID_SHORT_STRING = MessageFormat.format(GHMessages.TypeImplementation_invalidShortString, Short.valueOf(Short.MIN_VALUE), Short.valueOf(Short.MAX_VALUE));
	protected static final String INVALID_INTEGER_STRING = MessageFormat.format(GHMessages.TypeImplementation_invalidIntegerString, Integer.valueOf(Integer.MIN_VALUE), Integer.valueOf(Integer.MAX_VALUE));
	protected static final String INVALID_LONG_STRING = MessageFormat.format(GHMessages.TypeImplementation_invalidLongString, Long.valueOf(Long.MIN_VALUE), Long.valueOf(Long.MAX_VALUE));
	protected static final String INVALID_DOUBLE_STRING = MessageFormat.format(GHMessages.TypeImplementation_invalidDoubleString, Double.toString(-Double.MAX_VALUE), Double.toString(Double.MAX_VALUE));
	protected static final String INVALID_FLOAT_STRING = MessageFormat.format(GHMessages.TypeImplementation_invlaidFloatString, Float.toString(-Float.MAX_VALUE), Float.toString(Float.MAX_VALUE));

	/**
	 * ObjectUtils.equals treats two nulls as equivalent and a single null as not equivalent.
	 */
	public boolean equivalent(Object object1, Object object2) {
		return ObjectUtils.equals(object1, object2);
	}

	/**
	 * Any value whose toString parses as a double is accepted, so "5", "-2.5" and "1e3" all pass.
	 * Only NumberFormatException is caught.
	 */
	public boolean isValidIncrementValue(Object incrementValue){
		try {
			Double.parseDouble(incrementValue.toString());
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	}

	
	/**
	 * A null object gives null, not the string "null".
	 */
	public String toString(Object object){
		if (object != null) {
			return object.toString();
		}
		return null;
	}
	
	/**
	 * The value comes back unchanged whatever the increment or direction.
	 */
	public Object incrementValue (Object value, Object incrementValue, boolean positiveIncrement) throws Exception{
//		If child classes need to handle this then it should be overridden there.
		return value;
	}

	 /**
	  * Only the message, boolean and object type ints are handled here. Message and object input
	  * comes back as is, and every other type int throws ParseException at offset 0.
	  */
	 public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
		final int fieldType = type.getType();

		if (fieldType == NativeTypes.MESSAGE.getType()) {
			return object;

		} else if (fieldType == NativeTypes.BOOLEAN.getType()) {
			return toBoolean(object);

		} else if (fieldType == NativeTypes.OBJECT.getType()) {
			return object;

			
		} else {
			throw new ParseException("The specified field type was unrecognised.",0); //$NON-NLS-1$
		}
	}

	/**
	 * If the fixed text fails to parse, the current time is used so that class loading still
	 * succeeds.
	 */
	private static Date createExampleDate() {
		try{
			return FlexibleDateFormatter.parseStandardToDateTime("2004/05/12 11:12:13.543", true);
		}catch(ParseException e){
			return new Date();
		}
	}
	

	/**
	 * Take any type and use it to identify a boolean. Note that numbers other than 0 and 1 will
	 * result in ParseException as they do in the message editing view.
	 * @throws ParseException
	 */
	private Boolean toBoolean(Object object) throws ParseException {
		// Accepted forms are "true", "false", "t" and "f" in any case, or the numbers 0 and 1. For
		// example "T" gives TRUE, and "0" or Long 0 gives FALSE.
		if (object instanceof Boolean) {
			return (Boolean) object;

		} else if (object instanceof String) {
			String string = (String)object;
			if ("true".equalsIgnoreCase(string)) { //$NON-NLS-1$
				return Boolean.TRUE;

			} else if ("false".equalsIgnoreCase(string)) { //$NON-NLS-1$
				return Boolean.FALSE;

			} else if ("t".equalsIgnoreCase(string)) { //$NON-NLS-1$
				return Boolean.TRUE;

			} else if ("f".equalsIgnoreCase(string)) { //$NON-NLS-1$
				return Boolean.FALSE;

				// See if the string is numeric and translate it if it is
			} else {
				try{
					// A numeric string is swapped for an Integer so the Number branch below can
					// handle it. A string that is not numeric, such as "yes", stays a String and
					// falls through to the exception.
					object = Integer.valueOf(string);
				}catch(NumberFormatException nfe){
					// ignore
				}
			}
		}

		// The number is rebuilt from its string form, so Integer 1 and Long 1 both become TRUE,
		// while 2 matches neither branch and reaches the exception.
		if (object instanceof Number) {
			Number parsedInt;
			try{
				parsedInt = Integer.valueOf(String.valueOf(object));
			}catch(NumberFormatException nfe){
				throw new ParseException(INVALID_BOOLEAN_STRING,0);
			}

			if (parsedInt.intValue() == 1) {
				return Boolean.TRUE;

			} else if (parsedInt.intValue() == 0) {
				return Boolean.FALSE;
			}
		}

		throw new ParseException(INVALID_BOOLEAN_STRING,0);
	}


}
