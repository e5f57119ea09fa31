/*
 * Supplies the icon path and tip for byte-array fields; the icon is the generic object image,
 * which DefaultTypeInfo.getIcon loads and caches.
 */
package com.talnoro.type.byteArray;

import com.talnoro.type.DefaultTypeInfo;

public class ByteArrayTypeInfo extends DefaultTypeInfo {
    private static final String BYTEARRAY_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/object.png";

    @Override
    protected String getIconString() {
        return BYTEARRAY_ICON_STRING;
    }

    @Override
    public String getTip() {
        return "ByteArray fields can only contain hexadecimal or byte values where the value is a whole number of bytes.";
    }

}
