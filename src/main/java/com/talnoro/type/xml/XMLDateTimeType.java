package com.talnoro.type.xml;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.spi.DateTimeType;

import java.text.ParseException;

/**
 * Alias of the native date-time type whose conversion checks the value but hands back the caller's
 * original object, so its form is kept.
 */
public class XMLDateTimeType extends DateTimeType {

    public static final Type INSTANCE = NativeTypes.DATETIME.createAlias("XMLDate-Time", new XMLDateTimeType());

    @Override
    public Object valueOf(Type type, Object value, boolean strict) throws ParseException {
        // Validate through the parent type, but keep the original value unconverted
        super.valueOf(type, value, strict);
        // Parse failures from the parent surface as ParseException; its converted result is
        // dropped.
        return value;
    }

}
