/*
 * Picks the expander variant from the compile type given at construction. BYTE_ARRAY gives the
 * serializing byte-array expander, and JAVA_OBJECT gives the pass-through object expander.
 */
package com.talnoro.a3.javaobject.expander;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

public class JavaObjectFieldExpanderFactory extends AbstractFieldExpanderFactory {

    private final Type  m_compileTypeId;

    public JavaObjectFieldExpanderFactory( Type compileTypeId ) {
        this.m_compileTypeId = compileTypeId;
    }

    @Override
    public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties) {
        // These checks use equals, while the expanders compare core types with ==.
        if (m_compileTypeId.equals( NativeTypes.BYTE_ARRAY.getInstance())) {
            return new JavaObjectByteArrayFieldExpander(properties);
        }
        if (m_compileTypeId.equals( NativeTypes.JAVA_OBJECT.getInstance())) {
            return new JavaObjectObjectFieldExpander(properties);
        }
        // Any other type produces no expander, so callers must handle null.
        return null;
    }

}
