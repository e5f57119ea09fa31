/*
 * Maps one .NET primitive type (for example System.Int32) to a native Type. The native bridge
 * carries values as text: a member of the type is written as an element named after the type's
 * serialisation name (for example "int"), and an entry of an untyped list carries the type's
 * schema type (for example "xs:int") in xsi:type, with the namespaces that its prefix needs.
 */
package com.talnoro.a3.a3utils.typemapping;

import com.talnoro.type.Type;
import com.talnoro.xml.Namespace;

import java.util.Collections;
import java.util.List;

/**
 * A {@link Mapping} of a .NET primitive type.
 */
public class DotNetMapping implements Mapping {

    private final String m_className;
    private final String m_primitiveString;
    private final Type m_type;
    private final String m_defaultValue;
    private final Namespace m_xsdNamespace;

    /**
     * @param className the .NET full type name
     * @param primitiveString the type's serialisation name, the local part of its schema type
     * @param type the native type of its values
     * @param defaultValue the text of an unset value
     * @param xsdNamespace the namespace of its schema type, with the prefix to write it under
     */
    public DotNetMapping(String className, String primitiveString, Type type, String defaultValue, Namespace xsdNamespace) {
        m_className = className;
        m_primitiveString = primitiveString;
        m_type = type;
        m_defaultValue = defaultValue;
        m_xsdNamespace = xsdNamespace;
    }

    @Override
    public String getClassName() {
        return m_className;
    }

    @Override
    public String getPrimitiveString() {
        return m_primitiveString;
    }

    @Override
    public Object getPrimitiveDefaultValue() {
        return m_defaultValue;
    }

    @Override
    public Type getType() {
        return m_type;
    }

    /**
     * The bridge takes values as text, so a value is coerced to its text.
     */
    @Override
    public Object coerceValue(Object value) {
        return value != null ? value.toString() : null;
    }

    /**
     * @return the qualified schema type, for example "xs:int"
     */
    public String getXsdType() {
        return m_xsdNamespace.getPrefix() + ":" + m_primitiveString; //$NON-NLS-1$
    }

    /**
     * @return the namespace declarations that an element needs to use {@link #getXsdType()}
     */
    public List<Namespace> getXsdAdditionalNamespaces() {
        return Collections.singletonList(m_xsdNamespace);
    }

    @Override
    public String toString() {
        return m_className + " -> " + (m_type != null ? m_type.getName() : null); //$NON-NLS-1$
    }
}
