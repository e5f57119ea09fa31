/*
 * Restricts the Integer type to 0 through 2147483647. validate lets the shared INT type parse the
 * input, then range-checks the resulting Integer. Every failure becomes a ParseException carrying
 * NonNegativeIntegerTypeInfo's tip.
 */
package com.talnoro.type.intType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.NativeTypes;

import java.text.ParseException;

public class NonNegativeIntegerType extends IntType {

	public static final String NON_NEGATIVE_INTEGER_STRING = "NonNegativeInteger";
	
	public static final int MAX_VALUE = Integer.MAX_VALUE;
	public static final int MIN_VALUE = 0;
	
	private static final Type S_instance = new NonNegativeIntegerType();

	private NonNegativeIntegerType() {
		setType(20);
		setName("NonNegativeInteger");
	}

	public static Type getInstance() {
		return NonNegativeIntegerType.S_instance;
	}
	
	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new NonNegativeIntegerTypeInfo();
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
			
			// Same bounds as MIN_VALUE and MAX_VALUE; for example, -1 fails and 0 passes.
			if ((val.intValue() < 0) || (val.intValue() > Integer.MAX_VALUE)) {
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
