/*
 * Maps the .NET primitive types that the native bridge writes as values to native types, built
 * once into a singleton. Types are found by their .NET full name, or by the schema type that an
 * entry of an untyped list carries in xsi:type, whose prefix may be any.
 */
package com.talnoro.a3.a3utils.typemapping;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.spi.DecimalType;
import com.talnoro.xml.Namespace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps .NET primitive types to native Types.
 */
public class DotNetTypeMapper implements LanguageTypeMapper {

    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
    private static final String SERIALIZATION_NAMESPACE = "http://schemas.microsoft.com/2003/10/Serialization/"; //$NON-NLS-1$

    private static final DotNetTypeMapper INSTANCE = new DotNetTypeMapper();

    /**
     * By .NET full name, in the order the types are offered in a schema.
     */
    private final Map<String, DotNetMapping> m_mappings = new LinkedHashMap<>();
    /**
     * By the local part of the schema type.
     */
    private final Map<String, DotNetMapping> m_xsdMappings = new LinkedHashMap<>();

    private DotNetTypeMapper() {
        X_add("System.Boolean", "boolean", NativeTypes.BOOLEAN.getInstance(), "false", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.Byte", "unsignedByte", NativeTypes.UI8.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.SByte", "byte", NativeTypes.BYTE.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.Char", "char", NativeTypes.CHAR.getInstance(), "0", SERIALIZATION_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.Int16", "short", NativeTypes.SHORT.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.UInt16", "unsignedShort", NativeTypes.UI16.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.Int32", "int", NativeTypes.INT.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.UInt32", "unsignedInt", NativeTypes.UI32.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.Int64", "long", NativeTypes.LONG.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.UInt64", "unsignedLong", NativeTypes.UI64.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.Single", "float", NativeTypes.FLOAT.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.Double", "double", NativeTypes.DOUBLE.getInstance(), "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.Decimal", "decimal", DecimalType.INSTANCE, "0", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.DateTime", "dateTime", NativeTypes.DATETIME.getInstance(), "0001-01-01T00:00:00", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        X_add("System.String", "string", NativeTypes.STRING.getInstance(), "", XSD_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public static DotNetTypeMapper getInstance() {
        return INSTANCE;
    }

    private void X_add(String className, String xsdName, Type type, String defaultValue, String xsdNamespace) {
        final String prefix = XSD_NAMESPACE.equals(xsdNamespace) ? "xs" : "ser"; //$NON-NLS-1$ //$NON-NLS-2$
        final DotNetMapping mapping = new DotNetMapping(className, xsdName, type, defaultValue, new Namespace(prefix, xsdNamespace));
        m_mappings.put(className, mapping);
        m_xsdMappings.put(xsdName, mapping);
    }

    @Override
    public boolean isMappable(String className) {
        return m_mappings.containsKey(className);
    }

    @Override
    public List<String> getClassNames() {
        return Collections.unmodifiableList(new ArrayList<>(m_mappings.keySet()));
    }

    @Override
    public DotNetMapping getMapping(String className) {
        return m_mappings.get(className);
    }

    @Override
    public Collection<DotNetMapping> getMappings() {
        return Collections.unmodifiableCollection(m_mappings.values());
    }

    /**
     * @param xsdType a schema type as written in xsi:type, with any prefix or none
     * @return the mapping of the .NET type with that schema type, or null
     */
    public DotNetMapping getMappingForXsdType(String xsdType) {
        if (xsdType == null) {
            return null;
        }
        return m_xsdMappings.get(xsdType.substring(xsdType.indexOf(':') + 1));
    }
}
