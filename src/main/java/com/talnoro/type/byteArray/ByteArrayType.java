/*
 * Singleton type for byte-array fields, with type code 14 and name "ByteArray". toString renders
 * values as hexadecimal, compare matches them by content, and increment, decrement, schema and
 * XPath actions are refused. OPAQUE_MARKER_HEX is computed once, at class load.
 */
package com.talnoro.type.byteArray;

import com.talnoro.type.DefaultType;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.utils.GeneralUtils;

import java.util.Arrays;

/**
 * Note: ByteArrays are converted to Hexadecimal strings when in the UI space.
 */
public class ByteArrayType extends DefaultType {

    public static final String OPAQUE_MARKER = "OPAQUE_MARKER__";
    public static final String OPAQUE_MARKER_HEX = GeneralUtils.toHex(OPAQUE_MARKER.getBytes());

    private static final Type S_instance = new ByteArrayType();

    protected ByteArrayType(){
        super(14, "ByteArray");
    }

    public static Type getInstance(){
        return S_instance;
    }

    protected TypeInfo createTypeInfoInstance() {
        return new ByteArrayTypeInfo();
    }

    public boolean isActionSupportted(String actionName){
        if(super.isActionSupportted(actionName)){
            if(	actionName.equals("Increment") || actionName.equals("Decrement")|| actionName.equals("Schema")|| actionName.equals("XPath")) {
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * This is overridden so that the byte array can be converted to a hexadecimal representation of its content.
     */
    public String toString(Object object){
        // A non-null value that is not a byte[] raises ClassCastException, which is swallowed so
        // that the parent's formatting is used instead; null goes straight to the parent.
        try{
            if(object != null){
                return GeneralUtils.toHex((byte[])object);
            }
        }catch(ClassCastException cce){
        }
        return super.toString(object);
    }

    public boolean compare(Object obj1, Object obj2) {

        boolean result = false;

        try {

            // Arrays.equals compares element by element and treats two nulls as equal; if either
            // argument is not a byte[], result stays false.
            result = Arrays.equals((byte[])obj1, (byte[])obj2);

        } catch (ClassCastException cce) {
        }

        return result;
    }

}
