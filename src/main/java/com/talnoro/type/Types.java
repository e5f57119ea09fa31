package com.talnoro.type;

/**
 * Helpers for type numbers.
 */
public final class Types {

    private Types() {
    }

    /**
     * @return true if the type number is that of the date, time or date-time type.
     */
    public static boolean isDate(int type) {
        return type == NativeTypes.DATE.getType() || type == NativeTypes.TIME.getType() || type == NativeTypes.DATETIME.getType();
    }
}
