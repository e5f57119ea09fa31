package com.talnoro.type.stringType;

import com.talnoro.type.DefaultType;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class StringType extends DefaultType {
	private static final Type S_instance = new StringType();

	protected StringType() {
		super(7, "String");//$NON-NLS-1$
	}
	
	/**
	 * @return Returns the single allowable instance of the class.
	 */
	public static Type getInstance() {
		return S_instance;
	}
	
	/**
	 * Compares two objects; strings are compared line by line.
	 */
	@Override
	public boolean  compare (Object  value1, Object  value2) 
	{
		// Two nulls are equal; exactly one null is never equal.
		if (value1 == null) {
			if (value2 == null) {
				return true;
			} else {
				return false;
			}
		} else {
			if (value2 == null) {
				return false;
			}
		}
		if (value1 instanceof String && value2 instanceof String) {
			String val1 = (String)value1;
			String val2 = (String)value2;		
			
			// Comparing through readLine ignores line-terminator differences, so "a\r\nb" equals
			// "a\nb"; a trailing terminator is also ignored, so "a\n" equals "a".
			BufferedReader reader1 = new BufferedReader(new StringReader(val1));
			BufferedReader reader2 = new BufferedReader(new StringReader(val2));
			try {
				for (String line1; (line1 = reader1.readLine()) != null;) {
					String line2 = reader2.readLine();
					if(line2 == null || !line1.equals(line2)){
						return false;
					}
				}
				
				// Catches the case where the second string has extra lines after every line of the
				// first matched.
				if (reader2.readLine() != null) {
					return false;
				}
				return true;
				
			} catch (IOException e) {
				return false;
			} finally {
				try {
					reader1.close();
					reader2.close();
				} catch (IOException e) {
					
				}
			}
		}

		// Non-string pairs fall back to the default comparison.
		return super.compare (value1, value2);
	}
	
	@Override 
	protected TypeInfo createTypeInfoInstance() {
		return new StringTypeInfo();
	}
	
	@Override
	public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
		// Throws if incrementValue is null or not an integer; a zero or negative count returns the
		// value unchanged.
		Integer inc = new Integer(incrementValue.toString());

		String modifiedValue = (String)value;
		// An empty value starts from "000000", so one increment gives "000001".
		if(modifiedValue.equals("")) {//$NON-NLS-1$
			modifiedValue = "000000";//$NON-NLS-1$
		}
		for(int i=0; i < inc.intValue(); i++) {
			if (positiveIncrement) {
                modifiedValue = incrementTextString(modifiedValue);
            } else {
                modifiedValue = decrementTextString(modifiedValue);
            }
		}
		return modifiedValue;
	}
	
	/**
	 * Increments the text by one step, starting at the last character and carrying
	 * into the preceding character whenever a character wraps round to '0'.
	 *
	 * @param textInput The text string to modify
	 *
	 * @return The newly modified text.
	 */
	public String incrementTextString(String textInput){
		
		char[] textCharArray = textInput.toCharArray();
		//next char
		if(textCharArray.length > 0){
			// Digits run 0-9, A-Z, a-z, with carry from the right: "0z" becomes "10". The length
			// never grows, so "zz" wraps to "00".
			for(int i = textCharArray.length-1; i >= 0; i--){
				textCharArray[i] = X_followingChar(textCharArray[i]);
				if(textCharArray[i] != '0' || i == 0){
					break;
				}
			}
		}
		return new String(textCharArray);
	}
	
	/**
	 * Decrements the text by one step, starting at the last character and borrowing
	 * from the preceding character whenever a character wraps round to 'z'.
	 *
	 * @param textInput The text string to modify
	 *
	 * @return The newly modified text.
	 */
	public String decrementTextString(String textInput){
		
		char[] textCharArray = textInput.toCharArray();
		
		//previous char
		if(textCharArray.length > 0){
			// Borrows from the right: "10" becomes "0z"; the first character wraps without
			// borrowing, so "00" becomes "zz".
			for(int i = textCharArray.length-1; i >= 0; i--){
				textCharArray[i] = X_previousChar(textCharArray[i]);
				if(textCharArray[i] != 'z' || i == 0){
					break;
				}
			}
		}
		return new String(textCharArray);
	}
	
	private char X_followingChar(char c){
		if (c == '9'){
			return 'A';
		}
		if (c == 'Z') {
			return 'a';
		}
		if(c=='z'){
			return '0';
		}
		if ( (c>='0' && c<='9') || (c>='A' && c<='Z') || (c>='a' && c<='z')){
			return ++c;
		}
		// Any character outside 0-9, A-Z, a-z becomes '0', which also triggers a carry to the
		// left.
		return '0';
	}
	
	private char X_previousChar(char c){
		if (c == '0'){
			return 'z';
		}
		if (c == 'a') {
			return 'Z';
		}
		if(c=='A'){
			return '9';
		}
		if ( (c>='0' && c<='9') || (c>='A' && c<='Z') || (c>='a' && c<='z')){
			return --c;
		}
		// A character outside the alphabet becomes '0' and does not borrow, because only 'z' does.
		return '0';
	}
}
