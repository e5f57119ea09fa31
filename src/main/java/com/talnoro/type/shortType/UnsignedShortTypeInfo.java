/*
 * Icon and hint for UnsignedShortType; the hint doubles as the ParseException message thrown by
 * its validate.
 */
package com.talnoro.type.shortType;

import com.talnoro.type.DefaultTypeInfo;

public class UnsignedShortTypeInfo extends DefaultTypeInfo {

    private static final String UNSIGNED_SHORT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/shortinteger.png";
    /**
     * The range comes from UnsignedShortType's compile-time String constants, which are inlined
     * here without initialising that class.
     */
    private static final String INVALID_UNSIGNED_SHORT_STRING = "UnsignedShort fields can only contain numeric values in the range '" + UnsignedShortType.MIN_VALUE + "' to '"+UnsignedShortType.MAX_VALUE+"', eg '12'. Any floating point numbers will be rounded to the nearest UnsignedShort value.";
    
    protected String getIconString() {
        return UNSIGNED_SHORT_ICON_STRING;
    }

    public String getTip() {
        return INVALID_UNSIGNED_SHORT_STRING;
    }
}
