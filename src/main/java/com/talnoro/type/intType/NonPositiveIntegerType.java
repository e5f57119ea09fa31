/*
 * Restricts the Integer type to -2147483648 through 0. validate lets the shared INT type parse the
 * input, then range-checks the resulting Integer. Every failure becomes a ParseException carrying
 * NonPositiveIntegerTypeInfo's tip.
 */
package com.talnoro.type.intType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.NativeTypes;

import java.text.ParseException;

public class NonPositiveIntegerType extends IntType {

	public static final String NON_POSITIVE_INTEGER_STRING = "NonPositiveInteger";
	
	public static final int MAX_VALUE = 0;
	public static final int MIN_VALUE = Integer.MIN_VALUE;
	
	private static final Type S_instance = new NonPositiveIntegerType();

	private NonPositiveIntegerType() {
		setType(21);
		setName("NonPositiveInteger");
	}

	public static Type getInstance() {
		return NonPositiveIntegerType.S_instance;
	}
	
	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new NonPositiveIntegerTypeInfo();
	}
	
	@Override
	public Object validate(Object object) throws ParseException {
		
		try {
			object = NativeTypes.INT.getInstance().validate(object);//trigger the number format exception
			// Null, or an empty string when the validator accepts empty strings, means no value
			// and yields null.
			if (object == null
					|| (ObjectValidator.getValidator().isAcceptEmptyStrings() && (object.toString().length() == 0))) {
				return null;
			}
			
			// A non-Integer result raises ClassCastException, which is reported with the same tip
			// as a range failure.
			Integer val = (Integer) object;
			
			// Same bounds as MIN_VALUE and MAX_VALUE; for example, 1 fails while 0 and -12 pass.
			if ((val.intValue() < Integer.MIN_VALUE) || (val.intValue() > 0)) {
				throw new ParseException(getTypeInfo().getTip(), 0);
			}
			return val;
		} catch (ClassCastException e) {
			throw new ParseException(getTypeInfo().getTip(), 0);
		} catch (ParseException e) {
			throw new ParseException(getTypeInfo().getTip(), 0);
		}
	}

}
