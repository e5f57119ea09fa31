/*
 * A type plugin that offers only the native string type, maps every other native type to string,
 * and reports a fixed message formatter ID.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.type.AbstractTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeMapper;

import java.util.Collections;
import java.util.Set;

public class TextMessageTypePlugin extends AbstractTypePlugin {

    @Override
    public Set<Type> getTypes() {
        return Collections.singleton(NativeTypes.STRING.getInstance());
    }
    
    @Override
    public String getMessageFormatterID() {
        return "GH Text";
    }
    
    @Override
    public TypeMapper getTypeMapper() {
        return new TypeMapper() {
          @Override
          public Type mapType(Type nativeType) {
              // getTypes builds a singleton set holding only STRING, so any type outside it maps
              // to STRING and the mapper returns STRING in every case.
              if (!getTypes().contains(nativeType)) {
                  return NativeTypes.STRING.getInstance();
              }
              return nativeType;
          }
        };
    }
}
