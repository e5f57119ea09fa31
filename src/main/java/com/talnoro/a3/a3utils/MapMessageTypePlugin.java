/*
 * Declares the fixed set of native types a map-style message field may carry, names the formatter
 * it serves, and supplies a type mapper that keeps supported types and turns anything else into a
 * string. Each mapper takes its set from getTypes once, when it is created.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.type.AbstractTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeMapper;

import java.util.HashSet;
import java.util.Set;

public class MapMessageTypePlugin extends AbstractTypePlugin {

    @Override
    public Set<Type> getTypes() {
        // A new set is built on every call, so a caller may change the returned set without
        // affecting later calls.
        Set<Type> list = new HashSet<Type>();
        list.add(NativeTypes.BOOLEAN.getInstance());
        list.add(NativeTypes.BYTE.getInstance());
        list.add(NativeTypes.SHORT.getInstance());
        list.add(NativeTypes.CHAR.getInstance());
        list.add(NativeTypes.INT.getInstance());
        list.add(NativeTypes.LONG.getInstance());
        list.add(NativeTypes.FLOAT.getInstance());
        list.add(NativeTypes.DOUBLE.getInstance());
        list.add(NativeTypes.STRING.getInstance());
        list.add(NativeTypes.BYTE_ARRAY.getInstance()); 
        return list;
    }

    @Override
    public String getMessageFormatterID() {
        return "GH Map";
    }

    @Override
    public TypeMapper getTypeMapper() {
        return new TypeMapper() {

            Set<Type> supporttedFieldTypes;
            {
                // Captured once per mapper instance; membership tests use the types' equals and
                // hashCode, so INT maps to itself and null maps to STRING.
                supporttedFieldTypes = MapMessageTypePlugin.this.getTypes();
            }
            @Override
            public Type mapType(Type type) {
                // unsupported types fall back to string
                if(type == null || !supporttedFieldTypes.contains(type)) {
                    return NativeTypes.STRING.getInstance();
                } else {
                    return type;
                }
            }
        };
    }

}
