/*
 * Restricts the Integer type to -2147483648 through -1. validate lets the shared INT type parse
 * the input, then range-checks the resulting Integer. Every failure becomes a ParseException
 * carrying NegativeIntegerTypeInfo's tip.
 */
package com.talnoro.type.intType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.NativeTypes;

import java.text.ParseException;

public class NegativeIntegerType extends IntType {

	public static final String NEGATIVE_INTEGER_STRING = "NegativeInteger";
	
	public static final int MAX_VALUE = -1;
	public static final int MIN_VALUE = Integer.MIN_VALUE;
	
	private static final Type S_instance = new NegativeIntegerType();

	private NegativeIntegerType() {
		setType(23);
		setName("NegativeInteger");
	}

	public static Type getInstance() {
		return NegativeIntegerType.S_instance;
	}
	
	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new NegativeIntegerTypeInfo();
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
			
			// Same bounds as MIN_VALUE and MAX_VALUE; for example, 0 fails and -12 passes.
			if ((val.intValue() < Integer.MIN_VALUE) || (val.intValue() > -1)) {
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
