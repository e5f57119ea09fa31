package com.talnoro.type.spi;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeImplementation;
import com.talnoro.utils.GeneralUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

import org.apache.commons.lang.StringUtils;

/**
 * Converts between String and String objects.
 */

public class StringType extends TypeImplementation {

    /**
     * Returns true if the two objects are considered equivalent against the base type.
     */
    @Override
    public boolean equivalent(Object object1, Object object2) {
        // Identical references, including two nulls, are equal without any reading.
        if (object1 == object2)
        {
            return true;
        }
        else if ((object1 instanceof String) && (object2 instanceof String)) {
            // compare the strings line by line

            BufferedReader reader1 = new BufferedReader(new StringReader((String) object1));
            BufferedReader reader2 = new BufferedReader(new StringReader((String) object2));

            // Line-by-line reading ignores the kind of line terminator, so "a\r\nb" matches
            // "a\nb". A single trailing terminator is also ignored, so "a\n" matches "a".
            try {
                String line1 = null;
                while ((line1 = reader1.readLine()) != null) {
                    String line2 = reader2.readLine();
                    if (line2 == null) {
                        return false;
                    }

                    if (!line1.equals(line2))
                    {
                        return false;
                    }
                }
                // 1 is exhausted - so 2 must be too if they are equal
                String line2 = reader2.readLine();
                if (line2 != null) {
                    return false;
                }
            } catch (IOException ex) {
                return false;
            } finally {
                try {
                    reader1.close();
                    reader2.close();
                } catch (IOException ex) {
                }
            }

            return true;
        }
        else
        {
            // Used when either value is not a String.
            return super.equivalent(object1, object2);
        }
    }

    /**
     * Increments or decrements the given string value the given number of times using the 0-9, A-Z, a-z pattern.
     * @param value The string to be modified.
     * @param incrementValue The number of steps.
     * @param positiveIncrement true to increment, false to decrement.
     * @return The modified string.
     */
    @Override
    public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {

        //create an integer from the string
        Integer inc= new Integer(incrementValue.toString());
        String modifiedValue;
        modifiedValue = (String)value;

        // An empty value starts from "000000", so incrementing "" once gives "000001".
        if (modifiedValue.equals("")) {

            modifiedValue = "000000";
        }

        //now you have the 'start' value, increment this one at a time using the 0-z pattern
        for(int i=0; i<inc.intValue(); i++) {

            if (positiveIncrement) {
                modifiedValue = incrementTextString(modifiedValue);
            }
            else {
                modifiedValue = decrementTextString(modifiedValue);
            }
        }

        return modifiedValue;
    }


    /**
     * Works like an odometer over the 62-symbol sequence 0-9, A-Z, a-z. For example, "0z" becomes
     * "10". Overflow at the first character wraps without growing the string, so "zz" becomes
     * "00".
     */
    private String incrementTextString(String text) {

        //end on the right side and loop to the front. 
        char[] charArray = text.toCharArray();

        if(charArray.length > 0) {

            for (int i=charArray.length-1; i>=0; i--) {

                charArray[i] = X_followingChar(charArray[i]);
                // A wrap to '0' carries into the character on the left. At index 0 the loop stops.
                if ((charArray[i] == '0')&&(i !=0)) {
                    // wrapped round, so carry into the preceding char
                }
                else {
                    break;
                }
            }
        }

        return new String(charArray);

    }

    /**
     * This is the inverse of incrementTextString, with borrowing. For example, "10" becomes "0z",
     * and "00" wraps to "zz".
     */
    private String decrementTextString(String text) {

        //end on the right side and loop to the front.
        char[] charArray = text.toCharArray();

        if(charArray.length > 0) {

            for (int i=charArray.length-1; i>=0; i--) {

                charArray[i] = X_previousChar(charArray[i]);
                if ((charArray[i] == 'z')&&(i !=0)) {
                    // wrapped round, so borrow from the preceding char
                }
                else {
                    break;
                }
            }
        }

        return new String(charArray);

    }


    /**
     * These three jumps join the 0-9, A-Z and a-z ranges into a single cycle.
     */
    private char X_followingChar(char c) {

        if (c == '9') {
            return 'A';
        }
        if (c == 'Z') {
            return 'a';
        }
        if (c == 'z') {
            return '0';
        }

        int i = c;
        //dodgy way of identifying chars.
        if   (((c>=48)&&(c<=57)) || //0-9
            ((c>=65)&&(c<=90)) || //A-Z
            ((c>=97)&&(c<=122))   //a-z
        ) {

            i++;
            return (char)i;
        }

        // A character outside the three ranges is reset to '0', which also causes a carry in the
        // caller.
        return '0';
    }

    /**
     * These three jumps walk the same cycle backwards.
     */
    private char X_previousChar(char c) {

        if (c == '0') {
            return 'z';
        }
        if (c == 'a') {
            return 'Z';
        }
        if (c == 'A') {
            return '9';
        }

        int i = c;
        //dodgy way of identifying chars.
        if   (((c>=48)&&(c<=57)) || //0-9
            ((c>=65)&&(c<=90)) || //A-Z
            ((c>=97)&&(c<=122))   //a-z
        ) {

            // reduce the char number
            i--;
            return (char)i;
        }

        // A character outside the three ranges becomes '0', which does not trigger a borrow in the
        // caller.
        return '0';
    }


    /**
     * Converts the given object to the type of the implementation.
     * @return The object in the form appropriate to the type
     */
    @Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
        // QNAME values are kept as text with newlines allowed. Any unlisted native type is
        // rejected.
        int nativeType = type.getType();
        
        if (nativeType == NativeTypes.STRING_NONEWLINE.getType()) {
            return toString(object, false);
        }
        else if (nativeType == NativeTypes.STRING.getType()){
            return toString(object, true);
        }
        else if (nativeType == NativeTypes.CHAR.getType()) {
            return toChar(object);
        }
        else if (nativeType == NativeTypes.XML.getType()) {
            return toXML(object);
        }
        else if (nativeType == NativeTypes.QNAME.getType()) {
            return toString(object, true);
        }
        else {
            throw new ParseException("The specified field type was unrecognised.", 0);
        }
    }

    private Character toChar(Object object) throws ParseException {
        if (object instanceof Character)
        {
            return (Character) object;
        }

        String string = object.toString();
        // Only a one-character string converts. The empty string and longer strings are rejected.
        if (string != null && string.length() == 1) {
            return string.charAt(0);
        } else {
            throw new ParseException(INVALID_CHARACTER_STRING, 0);
        }
    }

    private String toString(Object object, boolean allowNewlines) throws ParseException {
        String ret = null;
        if (object instanceof String) {
            ret = (String) object;
        } else {
            if (object == null) {
                return null;
            }
            if (object instanceof byte[]) {
                // Byte arrays are given as hex rather than through the default array toString.
                return GeneralUtils.toHex((byte[]) object);
            }
            if (object.toString() == null) {
                throw new ParseException(INVALID_STRING_STRING, 0);
            }
            ret = object.toString();
        }

        // Any carriage return or line feed makes the value invalid for STRING_NONEWLINE.
        if (!allowNewlines && ret != null && StringUtils.indexOfAny(ret, new char[]{'\r', '\n'}) != -1) {
            throw new ParseException(INVALID_STRING_NONEWLINE_STRING, 0);
        }

        return ret;
    }

    private String toXML(Object object) throws ParseException {
        if (object instanceof String) {
            return (String) object;
        } else {
            if (object == null) {
                return null;
            }
            return object.toString();
        }
    }
}
