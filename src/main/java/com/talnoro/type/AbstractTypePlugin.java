package com.talnoro.type;

import java.util.Set;

/**
 * ID and message formatter should be provided for most types. If the
 * type doesn't support a message formatter then null can be used.
 *
 */
public abstract class AbstractTypePlugin implements TypePlugin {

    @Override
    public String getMessageFormatterID() {
        return null;
    }

    @Override
    public Set<Type> getTypes() {
        return null;
    }

    @Override
    public TypeMapper getTypeMapper() {
        return null;
    }
    
}
