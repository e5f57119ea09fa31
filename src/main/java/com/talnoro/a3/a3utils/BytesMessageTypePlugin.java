/*
 * Type plugin bound to the raw byte array message formatter that offers only the native STRING
 * type. Its mapper passes STRING through unchanged and maps every other type to STRING.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.type.AbstractTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeMapper;

import java.util.Collections;
import java.util.Set;

public class BytesMessageTypePlugin extends AbstractTypePlugin {

    @Override
    public Set<Type> getTypes() {
        return Collections.singleton(NativeTypes.STRING.getInstance());
    }


    @Override
    public String getMessageFormatterID() {
        return "com.talnoro.a3.RawByteArrayMessageFormatter"; //$NON-NLS-1$
    }

    @Override
    public TypeMapper getTypeMapper() {
        return new TypeMapper() {
            @Override
            public Type mapType(final Type type) {
                // Builds the type set again on each call; any type not in that single-element set
                // becomes STRING.
                return BytesMessageTypePlugin.this.getTypes().contains(type) ? type : NativeTypes.STRING.getInstance();
            }
        };
    }
}
