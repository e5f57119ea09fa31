/*
 * Singleton unsigned byte type built on IntType, with code 27 and name "UnsignedByte". validate
 * accepts whole numbers from 0 to 255 and returns their trimmed text, or else throws a
 * ParseException whose message is the type's tip.
 */
package com.talnoro.type.byteType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.intType.IntType;

import java.text.ParseException;

public class UnsignedByteType extends IntType{

	public static final String UNSIGNED_BYTE_STRING = "UnsignedByte";
	public static final String MAX_VALUE = "255";
	public static final String MIN_VALUE = "0";
	private static final Short MAX_UNSIGNED_BYTE = new Short(MAX_VALUE);
	private static final Type S_instance = new UnsignedByteType();

	private UnsignedByteType() {
		super();
		setType(27);
		setName(UNSIGNED_BYTE_STRING);
	}
	public static Type getInstance(){
		return S_instance;
	}
	protected TypeInfo createTypeInfoInstance() {
		return new UnsignedByteTypeInfo();
	}
	
	  public Object validate(Object object) throws ParseException {
		  boolean isValid = false;
	      if (object != null) {          
	    	  // Empty text returns null only when the shared validator accepts empty strings;
	    	  // otherwise it is checked and fails. Text of spaces only always enters this branch
	    	  // and fails once trimmed.
	    	  if (!ObjectValidator.getValidator().isAcceptEmptyStrings() || object.toString().length() != 0) {
	    		  try  {
	    			  String val = object.toString().trim();
	    			  // At most three characters and no leading minus: "256" passes here but fails
	    			  // the comparison below, while "1000" and "-1" are rejected at once.
	    			  if(val.length() > 0 && val.length() <= MAX_VALUE.length() && !val.startsWith("-"))
	    			  {
	    				  Short shortValue = new Short(val);
       	    			  if (shortValue.shortValue() <=  MAX_UNSIGNED_BYTE.shortValue()){
       	    				  isValid = true;
       	    				  return val;
       	    			  }
	    			  }
	    		  }
	    		  catch (NumberFormatException nfe) { /* don't care */ }
	    		  if (!isValid)
	    			  throw new ParseException(getTypeInfo().getTip(), 0);
	          }
	      }
	      return null;
	  }

}
