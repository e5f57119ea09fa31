/*
 * Pairs a language class name with its native Type, a primitive default value and value coercion.
 */
package com.talnoro.a3.a3utils.typemapping;

import com.talnoro.type.Type;

public interface Mapping {

    String getClassName();
    
    String getPrimitiveString();
    
    Object getPrimitiveDefaultValue();
    
    Type getType();
    
    Object coerceValue(Object value);
}
