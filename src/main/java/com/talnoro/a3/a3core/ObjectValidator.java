/*
 * Converts an input object into the Java value chosen by a numeric field type id, or records a
 * readable message and throws a ParseException. parseObject sends each id to one protected parser.
 * Each parser returns a value already of the target type as it is, converts suitable Numbers and
 * Strings, and on failure adds the matching INVALID_ message to the instance's error list before
 * throwing with that same message. The acceptEmptyStrings flag decides whether an empty String
 * means null or is parsed and usually rejected. The static formatText helper, which wraps text
 * into HTML paragraphs, is separate from the parsing path.
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.FlexibleDateFormatter;
import com.talnoro.utils.GeneralUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Instances of this class validate objects as the specified java object.
 * 
 * This class is stateful and therefore must not be used in a multi-threaded
 * way.
 */

public class ObjectValidator
{
	public static final String INVALID_BOOLEAN_STRING = "Boolean fields must contain either a valid true value (eg 'true', 'TRUE', '1') or false value (eg 'false', 'FALSE', '0').";
	public static final String INVALID_STRING_STRING = "String fields can only contain Unicode characters, eg 'name#5'.";
	public static final String INVALID_STRING_NONEWLINE_STRING = " Newline character restricted String fields can only contain Unicode characters and contain no newline characters, eg 'name#5'.";
	public static final String INVALID_XML_STRING = "XML fields can only contain Unicode characters, eg 'name#5'.";
	public static final String UNRECOGNISED_TYPE_STRING = "The specified field type was unrecognised.";
	public static final String INVALID_CHARACTER_STRING = "Char fields can only contain one Unicode character, eg 'n', '5', '#'.";
	public static final String INVALID_MESSAGE_STRING = "Message fields can only contain Messages.";
	
	/**
	 * Declared before the date-related message constants because static initializers run in text
	 * order; placed after them, the formatters would receive a null date while the messages are
	 * built.
	 */
	private static Date s_exampleDate = X_createExampleDate(); 

	private static Date X_createExampleDate()
	{
		// If the fixed example text fails to parse, the current time is used, so the three date
		// messages still show sample values.
		try
		{
			return FlexibleDateFormatter.parseStandardToDateTime("2004/05/12 11:12:13.543",true);
		}
		catch (ParseException e)
		{
			return new Date();
		}
	}
	
	/**
	 * Shows the same example instant in three formats, matching inputs that the parseStandard
	 * methods of the date formatter accept.
	 */
	public static final String INVALID_DATE_STRING = 
		"Date fields can only contain dates. Some valid inputs are '"+
		FlexibleDateFormatter.formatDate(s_exampleDate)+
		"', '"+
		FlexibleDateFormatter.formatDateDefault(s_exampleDate)+"' and '"+
		FlexibleDateFormatter.formatISO8601Date(s_exampleDate,false)+"'.";
	
	public static final String INVALID_TIME_STRING = 
		"Time fields can only contain times. Some valid inputs are '"+
		FlexibleDateFormatter.formatTime(s_exampleDate)+
		"' and '"+
		FlexibleDateFormatter.formatISO8601Time(s_exampleDate,false)+"'.";
	
	public static final String INVALID_DATETIME_STRING = 
		"Date-Time fields can only contain dates and times. Some valid inputs are '"+
		FlexibleDateFormatter.formatDateTime(s_exampleDate)+
		"', '"+
		FlexibleDateFormatter.formatDateTimeDefault(s_exampleDate)+"' "+
		" and '"+
		FlexibleDateFormatter.formatISO8601DateTime(s_exampleDate,false)+"'.";
	
	
	
	
	public static final String INVALID_BYTEARRAY_STRING = "ByteArray fields can only contain hexadecimal or byte values where the value is a whole number of bytes.";
	public static final String INVALID_BYTE_STRING = "Byte fields can only contain numeric values in the range '-128' to '127', eg '12'. Any floating point numbers will not be rounded to the nearest Byte value.";
	public static final String INVALID_SHORT_STRING = "Short fields can only contain numeric values in the range '-32768' to '32767', eg '12'. Any floating point numbers will not be rounded to the nearest Short value.";
	public static final String INVALID_INTEGER_STRING = "Integer fields can only contain numeric values in the range '-2147483648' to '2147483647', eg '563'. Any floating point numbers will not be rounded to the nearest Integer value.";
	public static final String INVALID_LONG_STRING = "Long fields can only contain numeric values in the range '-9223372036854775808' to '9223372036854775807', eg '563'. Any floating point numbers will not be rounded to the nearest Long value.";
	public static final String INVALID_DOUBLE_STRING = "Double fields can only contain numeric values in the range '"+(-Double.MAX_VALUE) +"' to '"+Double.MAX_VALUE+"', eg '4.53', '6'.";
	public static final String INVALID_FLOAT_STRING = "Float fields can only contain numeric values in the range '"+(-Float.MAX_VALUE) +"' to '"+Float.MAX_VALUE+"', eg '4.53', '6'.";

	/**
	 * Created lazily by getErrorStrings, and only appended to in this class, so messages from
	 * earlier failed calls stay until a caller clears the returned list.
	 */
	private List<String> m_errorStrings = null;
	private boolean m_acceptEmptyStrings = false;
	private static ObjectValidator s_validator;

	/**
	 * Lazily creates one shared instance without locking; because the error list and the
	 * empty-string flag live on it, every caller of this method sees the others' messages and flag
	 * changes.
	 */
	public static ObjectValidator getValidator()
	{
		if(s_validator == null)
		{
			s_validator = new ObjectValidator();
			s_validator.setAcceptEmptyStrings(false);
		}
		return s_validator;
	}

	// type is the numeric field type id
	public Object parseObject(Object object, int type) throws ParseException
	{
		// Ids 13 and 16 both pass the object through unchanged, and so does 12 through
		// parseObjectToMessage; id 7 allows newlines in strings while id 17 rejects them.
		if(type == 13)
			return parseObjectToObject(object);
		else if(type == 2)
			return parseObjectToInteger(object);
		else if(type == 17)
			return parseObjectToString(object, false);
		else if(type == 7)
			return parseObjectToString(object, true);
		else if(type == 5)
			return parseObjectToDouble(object);
		else if(type == 8)
			return parseObjectToBoolean(object);
		else if(type == 3)
			return parseObjectToLong(object);
		else if(type == 6)
			return parseObjectToChar(object);
		else if(type == 4)
			return parseObjectToFloat(object);
		else if(type == 9)
			return parseObjectToDate(object);
		else if(type == 10)
			return parseObjectToTime(object);
		else if(type == 11)
			return parseObjectToDateTime(object);
		else if(type == 0)
			return parseObjectToByte(object);
		else if(type == 14)
			return parseObjectToByteArray(object);
		else if(type == 1)
			return parseObjectToShort(object);
		else if(type == 15)
			return parseObjectToXML(object);
		else if(type == 12)
			return parseObjectToMessage(object);
		else if(type == 16)
			return parseObjectToObject(object);
		else
		{
			// An unknown id follows the same pattern as a failed parse: the message is recorded,
			// then thrown with error offset 0, as every ParseException here is.
			getErrorStrings().add(UNRECOGNISED_TYPE_STRING);
			throw new ParseException(UNRECOGNISED_TYPE_STRING,0);
		}
	}
	protected Object parseObjectToMessage(Object object)
	{
		return object;
	}


	protected Object parseObjectToObject(Object object)
	{
		return object;
	}

	protected Integer parseObjectToInteger(Object object) throws ParseException
	{
		long longVal;
		// Double and Float inputs match neither branch below, so a Double of 5.0 reaches the error
		// at the end instead of being narrowed.
		if (object instanceof Integer)
		{
			return (Integer)object;
		}

		if (object instanceof Number && !(object instanceof Double || object instanceof Float))
		{
			// A Long outside the int range, such as 3000000000, fails this check and falls through
			// to the error at the end of the method.
			if (X_validateIntegerRange(object))
			{
				return new Integer(((Number) object).intValue());
			}
		}
	    else if (object instanceof String && (!isAcceptEmptyStrings() || ((String) object).length() != 0))
		{
			try
			{
				// The text is parsed as a double, so "1e3" yields 1000, but fractional or NaN text
				// such as "12.6" is rejected. This differs from the Long, Short and Byte parsers,
				// which reject any decimal point.
				double doubleVal = Double.valueOf(((String) object).trim()).doubleValue();
				if (doubleVal != Math.rint(doubleVal))
					throw new NumberFormatException();
				// Math.round clamps very large doubles to Long.MAX_VALUE, so text like "1e30"
				// fails the range check instead of wrapping; "3e9" gives 3000000000, which also
				// fails it.
				longVal = Math.round(doubleVal);
				if (X_validateIntegerRange(Long.valueOf(longVal)))
				{
					return Long.valueOf(longVal).intValue();
				}
			}
			catch (NumberFormatException ex)
			{
				getErrorStrings().add(INVALID_INTEGER_STRING);
				throw new ParseException(INVALID_INTEGER_STRING,0);
			}	
		}
		else if (object == null || (isAcceptEmptyStrings() && object.toString().length() == 0))
		{
			return null;
		}
		getErrorStrings().add(INVALID_INTEGER_STRING);
		throw new ParseException(INVALID_INTEGER_STRING,0);
	}

	private boolean X_validateIntegerRange(Object object)
	{
		if ((((Number) object).longValue() >= Integer.MIN_VALUE) && (((Number) object).longValue() <= Integer.MAX_VALUE))
		{
			return true;
		}
		return false;
	}

	/**
	 * Unlike the numeric parsers, an empty String is returned as "" whatever the
	 * acceptEmptyStrings flag says.
	 */
	protected String parseObjectToString(Object object, boolean allowNewlines) throws ParseException
	{
		String ret = null;
	    if (object instanceof String)
		{
			ret = (String) object;
		}
		else 
		{
			if(object == null)
				return null;

			if (object instanceof byte[])
			{
				ret = GeneralUtils.toHex((byte[]) object);
			}

			// A byte[] becomes hex; any other object uses its toString() here.
			else if(object.toString() == null)
			{
				getErrorStrings().add(INVALID_STRING_STRING);
				throw new ParseException(INVALID_STRING_STRING,0);
			}
			else 
			{
				ret = object.toString();
			}
		}
		
		// The newline test runs on converted values too, so an object whose toString contains "\r"
		// or "\n" is rejected when allowNewlines is false.
		if(!allowNewlines && ret != null)
		{
			if(StringUtils.indexOfAny(ret, new char[] {'\r','\n'}) != -1)
			{
				getErrorStrings().add(INVALID_STRING_NONEWLINE_STRING);
				throw new ParseException(INVALID_STRING_NONEWLINE_STRING,0);
			}
		}
		
		return ret;
	}

	/**
	 * Same conversion as parseObjectToString with newlines allowed, except that a byte[] is not
	 * turned into hex but falls to toString.
	 */
	protected String parseObjectToXML(Object object) throws ParseException
	{
		if (object instanceof String)
		{
			return (String) object;
		}
		else if(object == null)
		{
			return null;
		}
		else if(object.toString() != null)
		{
			return object.toString();
		}
		else
		{
			getErrorStrings().add(INVALID_XML_STRING);
			throw new ParseException(INVALID_XML_STRING,0);
		}
	}

	protected Double parseObjectToDouble(Object object) throws ParseException
	{
		if (object instanceof Double)
		{
			return (Double) object;
		}
		else if (object instanceof Number)
		{
			return new Double(((Number) object).doubleValue());
		}
		else if (object instanceof String && (!isAcceptEmptyStrings() || ((String) object).length() != 0))
		{
			try
			{
				Double doubleObject = Double.valueOf(((String) object).trim());
				// Only infinity is rejected, so "1e400" fails while the text "NaN" is returned as
				// Double.NaN.
				if(doubleObject.isInfinite())
					throw new NumberFormatException();
				return doubleObject;
			}
			catch (NumberFormatException ex)
			{
				getErrorStrings().add(INVALID_DOUBLE_STRING);
				throw new ParseException(INVALID_DOUBLE_STRING,0);
			}	
		}
		else
		{
			// Reached for non-Number, non-String objects and for an empty String when
			// acceptEmptyStrings is on; only the latter and null fall through to return null.
			if(object != null  && (!isAcceptEmptyStrings() || object.toString().length() != 0))
			{	
				getErrorStrings().add(INVALID_DOUBLE_STRING);
				throw new ParseException(INVALID_DOUBLE_STRING,0);
			}	
		}
		
		return null;
	}

	/**
	 * The checks run in order: null, Boolean, case-insensitive "true"/"false", empty text when the
	 * flag is on, then integer text; "TRUE" gives true and "01" gives true through
	 * Integer.valueOf.
	 */
	protected Boolean parseObjectToBoolean(Object object) throws ParseException
	{
		if (object == null)
			return null;
		
		if (object instanceof Boolean)
			return (Boolean) object;

		if (object instanceof String)
		{
			final String string = (String) object;
			if ("true".equalsIgnoreCase(string))
			{
				return Boolean.TRUE;
			}
			else if ("false".equalsIgnoreCase(string))
			{
				return Boolean.FALSE;
			}
			else if (isAcceptEmptyStrings() && string.isEmpty())
			{
				return null;
			}
			else
			{
				try
				{
					// Text is not trimmed, so " 1" fails here and stays a String, which then
					// reaches the error below.
					object = Integer.valueOf(string);
				}
				catch (NumberFormatException e)
				{
					// Ignore
				}
			}
		}
		
		// Only an Integer instance is tested, so a Long or Short of 1 and any Integer other than 0
		// or 1, such as 2, is rejected.
		if(object instanceof Integer)
		{
			int integer = ((Integer) object).intValue();
			if (integer == 1)
			{
				return Boolean.TRUE;
			}
			else if (integer == 0)
			{
				return Boolean.FALSE;
			}
		}
		
		this.getErrorStrings().add(INVALID_BOOLEAN_STRING);
		throw new ParseException(INVALID_BOOLEAN_STRING,0);

	}

	protected Long parseObjectToLong(Object object) throws ParseException
	{
		if (object instanceof Long)
		{
			return (Long) object;
		}
		else if (object instanceof Number && !(object instanceof Double || object instanceof Float))
		{
			return new Long(((Number) object).longValue());
		}
		else if (object instanceof String && (!isAcceptEmptyStrings() || ((String) object).length() != 0))
		{
			try
			{
				// Long.valueOf rejects any decimal point, so "12.0" fails here although the
				// Integer parser would accept it.
				return Long.valueOf(((String) object).trim());
			}
			catch (NumberFormatException ex)
			{
				getErrorStrings().add(INVALID_LONG_STRING);
				throw new ParseException(INVALID_LONG_STRING,0);
			}	
		}
		else if (object == null || (isAcceptEmptyStrings() && object.toString().length() == 0))
		{
			return null;
		}
		getErrorStrings().add(INVALID_LONG_STRING);
		throw new ParseException(INVALID_LONG_STRING,0);		
	}

	protected Character parseObjectToChar(Object object) throws ParseException
	{
		if(object instanceof Character)
		{
			return (Character)object;
		}
		else if(object == null)
		{
			return null;
		}
		else if(object.toString() != null && object.toString().length() == 1)
		{
			return new Character(object.toString().charAt(0));
		}
		else 	if (object.toString().length() <= 0)
		{
			return null;
		}
		else 
		{
			getErrorStrings().add(INVALID_CHARACTER_STRING);
			throw new ParseException(INVALID_CHARACTER_STRING,0);
		}	

	}

	/**
	 * get a list of validation failure strings. After parseObject is called, this list will be populated with the strings of any validation failures
	 * @return the list of validation failure strings
	 */
	public List<String> getErrorStrings()
	{
		if(m_errorStrings == null)
		{
			m_errorStrings  = new ArrayList<String>();
		}
		return m_errorStrings;
	}

	protected Float parseObjectToFloat(Object object) throws ParseException
	{
		if (object instanceof Float)
		{
			return (Float) object;
		}
		// Unlike the Long, Short and Byte parsers, a Double is accepted here when it fits, and is
		// narrowed by floatValue.
		if (object instanceof Number)
		{
			// The bounds are the negative and positive Float.MAX_VALUE, so zero and negative
			// Numbers within the float range are accepted, as their String forms are.
			if (((Number) object).doubleValue() >= -Float.MAX_VALUE && ((Number) object).doubleValue() <= Float.MAX_VALUE)
			{
				return new Float(((Number) object).floatValue());
			}
		}
		else if (object instanceof String && (!isAcceptEmptyStrings() || ((String) object).length() != 0))
		{
			try
			{
				Float floatObject =Float.valueOf(((String) object).trim());
				// Text beyond the float range, such as "1e39", parses to infinity and is rejected
				// here.
				if(floatObject.isInfinite())
					throw new NumberFormatException();
				return floatObject;
			}
			catch (NumberFormatException ex)
			{
				getErrorStrings().add(INVALID_FLOAT_STRING);
				throw new ParseException(INVALID_FLOAT_STRING,0);
			}	
		}
		else if (object == null || (isAcceptEmptyStrings() && object.toString().length() == 0))
		{
			return null;
		}
		
		getErrorStrings().add(INVALID_FLOAT_STRING);
		throw new ParseException(INVALID_FLOAT_STRING,0);
	}

	/**
	 * The Date, Time and DateTime parsers share one shape: a Date passes through untouched, null
	 * gives null, a String is parsed, and anything else is rejected unless the flag is on and its
	 * text is empty.
	 */
	protected Date parseObjectToDate(Object object) throws ParseException
	{
		if (object instanceof Date)
		{
			return (Date)object;
		}
		else if(object == null)
		{
			return null;
		}
		else  if (object instanceof String && (!isAcceptEmptyStrings() || ((String) object).length() != 0))
		{

			try
			{
				return FlexibleDateFormatter.parseStandardToDate((String)object,true);
			}
			catch (ParseException e)
			{
				// The formatter's own ParseException is replaced, so callers always get the
				// message with example dates and offset 0 instead of the original position.
				getErrorStrings().add(INVALID_DATE_STRING);
				throw new ParseException(INVALID_DATE_STRING,0);
			}
		}
		else
		{
			if (isAcceptEmptyStrings() && object.toString().length() == 0)
				return null;
			
			getErrorStrings().add(INVALID_DATE_STRING);
			throw new ParseException(INVALID_DATE_STRING,0);
		}
					
	}

	protected Date parseObjectToTime(Object object) throws ParseException
	{
		// A Date passes through whole, so its date part is kept; only String input goes through
		// the time-only parser.
		if (object instanceof Date)
		{
			return (Date)object;
		}
		else if(object == null)
		{
			return null;
		}
		else  if (object instanceof String && (!isAcceptEmptyStrings() || ((String) object).length() != 0))
		{
			try
			{
				return FlexibleDateFormatter.parseStandardToTime((String)object,true);

			}
			catch (ParseException e)
			{
				getErrorStrings().add(INVALID_TIME_STRING);
				throw new ParseException(INVALID_TIME_STRING,0);

			}
		}
		else
		{
			if (isAcceptEmptyStrings() && object.toString().length() == 0)
				return null;
			
			getErrorStrings().add(INVALID_TIME_STRING);
			throw new ParseException(INVALID_TIME_STRING,0);			
		}
		
				
	}

	protected Date parseObjectToDateTime(Object object) throws ParseException
	{
		if (object instanceof Date)
		{
			return (Date)object;
		}
		else if(object == null)
		{
			return null;
		}
		else if (object instanceof String && (!isAcceptEmptyStrings() || ((String) object).length() != 0))
		{
			try
			{
				// Parsed with the same call that builds the example date, so the example in
				// INVALID_DATETIME_STRING round-trips through this branch.
				return FlexibleDateFormatter.parseStandardToDateTime((String)object,true);
			}
			catch (ParseException e)
			{
				getErrorStrings().add(INVALID_DATETIME_STRING);
				throw new ParseException(INVALID_DATETIME_STRING,0);
			}

		}
		else
		{
			if (isAcceptEmptyStrings() && object.toString().length() == 0)
				return null;
			
			getErrorStrings().add(INVALID_DATETIME_STRING);
			throw new ParseException(INVALID_DATETIME_STRING,0);
		}	
	}

	protected Byte parseObjectToByte(Object object) throws ParseException
	{
		if (object instanceof Byte)
		{
			return (Byte) object;
		}
		else if (object instanceof Number && !((object instanceof Double) || (object instanceof Float)))
		{
			// The range is checked on longValue before byteValue narrows it, so the Integer 200 is
			// rejected instead of wrapping to -56.
			if ((((Number) object).longValue() >= Byte.MIN_VALUE) && (((Number) object).longValue() <= Byte.MAX_VALUE))
			{
				return new Byte(((Number) object).byteValue());
			}
		}
		else if (object instanceof String && (!isAcceptEmptyStrings() || ((String) object).length() != 0))
		{

			try
			{
				// Byte.valueOf reads decimal text only, after trimming, so " 12 " gives 12 while
				// "0x0C" and "12.0" fail.
				return Byte.valueOf(((String) object).trim());
			}
			catch (NumberFormatException ex)
			{
				getErrorStrings().add(INVALID_BYTE_STRING);
				throw new ParseException(INVALID_BYTE_STRING,0);
			}	

		}
		else if (object == null || (isAcceptEmptyStrings() && object.toString().length() == 0))
		{
			return null;
		}
		
		getErrorStrings().add(INVALID_BYTE_STRING);
		throw new ParseException(INVALID_BYTE_STRING,0);

	}

	protected byte[] parseObjectToByteArray(Object object) throws ParseException
	{
		byte[] byteArray = null;
		if (object instanceof byte[])
		{
			byteArray = (byte[])object;
		}
		else if(object == null)
		{
			byteArray = null;
		}
		else if (object instanceof Number)
		{
			// A Number becomes a single byte through byteValue(); a value that does not fit in
			// 8 bits, such as 300, is rejected.
			if ((((Number) object).longValue() < Byte.MIN_VALUE) || (((Number) object).longValue() > 0xFF))
			{
				getErrorStrings().add(INVALID_BYTEARRAY_STRING);
				throw new ParseException(INVALID_BYTEARRAY_STRING,0);
			}
			byteArray = new byte[1];
			byteArray[0] = ((Number)object).byteValue();
		}
		else if (object instanceof String)
		{
			try
			{
				// With the flag off, an empty String has even length and yields a zero-length
				// array rather than null.
				if (object.toString().length() == 0 && isAcceptEmptyStrings())
					return null;
				
				if(object.toString().length() % 2 != 0)
				{
					getErrorStrings().add(INVALID_BYTEARRAY_STRING);
					// This ParseException is not a NumberFormatException, so the catch below does
					// not add the message a second time.
					throw new ParseException(INVALID_BYTEARRAY_STRING,0);
				}
				
				// Each pair of hex digits fills one byte; for "0aff" the array has length 2 and
				// holds 10 and -1, since 0xff is cast to byte.
				byteArray = new byte[((String) object).length() / 2];

				int tempInt;
				for (int i = 0; i < byteArray.length; i++)
				{
					// Integer.parseInt accepts a sign, so the first character of each pair is
					// checked to be a hex digit. Any non-hex pair throws and is reported below.
					if (Character.digit(((String)object).charAt(2 * i), 16) < 0)
						throw new NumberFormatException();
					tempInt = Integer.parseInt(((String)object).substring(2 * i, (2 * i) + 2), 16);
					byteArray[i] = (byte) tempInt;
				}
			}
			catch (NumberFormatException ex)
			{
				getErrorStrings().add(INVALID_BYTEARRAY_STRING);
				throw new ParseException(INVALID_BYTEARRAY_STRING,0);
			}
		}
		else
		{
			getErrorStrings().add(INVALID_BYTEARRAY_STRING);
			throw new ParseException(INVALID_BYTEARRAY_STRING,0);
		}
		
		return byteArray;
	}

	protected Short parseObjectToShort(Object object) throws ParseException
	{
		if (object instanceof Short)
		{
			return (Short)object;
		}
		else if (object instanceof Number && !((object instanceof Double) || (object instanceof Float)))
		{
			// As with bytes, the Integer 40000 is rejected by this check rather than wrapping into
			// the short range.
			if ((((Number)object).longValue() >= Short.MIN_VALUE) && (((Number)object).longValue() <= Short.MAX_VALUE))
			{
				return new Short(((Number)object).shortValue());
			}
		}
		else if (object instanceof String && (!isAcceptEmptyStrings() || ((String) object).length() != 0))
		{

			try
			{
				// Short.valueOf takes decimal text only, so "12.0" and "40000" both reach the
				// catch below.
				return Short.valueOf(((String)object).trim());
			}
			catch (NumberFormatException ex)
			{
				getErrorStrings().add(INVALID_SHORT_STRING);
				throw new ParseException(INVALID_SHORT_STRING,0);
			}	
		}
		else if (object == null  || (isAcceptEmptyStrings() && object.toString().length() == 0))
		{
			return null;
		}

		getErrorStrings().add(INVALID_SHORT_STRING);
		throw new ParseException(INVALID_SHORT_STRING,0);
	}
	
	/**
	 * Wraps text into HTML paragraphs of about charWidth characters. A line that overflows backs
	 * up to the start of the current word and emits it again on the next line; a newline closes
	 * the paragraph. A word that fills the whole line is broken at the width instead.
	 */
	public static String formatText(String text, final int charWidth)
	{
		char[] chars = text.toCharArray();
		String htmlString= "<html>";
		int count=0;
		int wordCount=0;
		boolean endLine = false;
		for(int i=0;i<chars.length;i++)
		{
			// A paragraph opens whenever a line is empty, so a newline at the start of a line
			// yields an empty "<p></p>".
			if(count==0)
				htmlString+= "<p>";

			// The newline itself is never copied to the output; endLine skips the append block for
			// this character and is reset on the next pass.
			if(chars[i]=='\n')
			{
				wordCount=0;
				count=0;
				htmlString+="</p>";
				endLine = true;
			}
			if(!endLine)
			{
				htmlString+= chars[i];
				if(chars[i] == ' ')
				{
					wordCount=0;
				}
				else
				{
					wordCount++;
				}
				// The break happens when the character that brings the line to charWidth + 1 is
				// appended; with charWidth 3, "ab cd" becomes "<p>ab</p><p>cd</p>" because "c" is
				// the fourth character.
				if(count == charWidth && i != (chars.length-1))
				{
					// A word of charWidth + 1 characters started at the line start, so it cannot
					// move to a new line and is cut where it stands.
					if(wordCount != 0 && wordCount <= count)
					{
						// Removes the partial word and the character before it, normally the
						// separating space; for "ab cd" the output "ab c" becomes "ab".
						htmlString = htmlString.substring(0,htmlString.length()-wordCount-1);
						// Moves the index back so that, after the loop's increment, scanning
						// resumes at the first letter of the word that was removed.
						i=i-wordCount;
						wordCount=0;
					}
					count=0;
					htmlString+="</p>";
				}
				else
				{
					// Closes the last paragraph; the check at 736 excludes the final character so
					// this close is not added twice.
					if(i == (chars.length - 1))
						htmlString+="</p>";
					count++;
				}
				
			}
			else
				endLine = false;
		}
		htmlString += "</html>";
		return htmlString;
	}
	
	/**
	 * Read on each parse call, so changing the flag on the shared instance changes how empty
	 * strings are treated for every later call.
	 */
	public boolean isAcceptEmptyStrings() {
		return m_acceptEmptyStrings ;
	}

	public void setAcceptEmptyStrings(boolean acceptEmptyStrings) {
		this.m_acceptEmptyStrings  = acceptEmptyStrings;
	}

}
