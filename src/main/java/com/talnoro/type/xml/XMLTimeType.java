package com.talnoro.type.xml;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.spi.TimeType;

import java.text.ParseException;

/**
 * Alias of the native time type; values are checked by the parent parser but returned unchanged
 * rather than converted.
 */
public class XMLTimeType extends TimeType {

    public static final Type INSTANCE = NativeTypes.TIME.createAlias("XMLTime", new XMLTimeType());

    @Override
    public Object valueOf(Type type, Object value, boolean strict) throws ParseException {
        // Validate through the parent type, but keep the original value unconverted
        super.valueOf(type, value, strict);
        // The parent's converted result is dropped; only its ParseException matters here.
        return value;
    }

}
