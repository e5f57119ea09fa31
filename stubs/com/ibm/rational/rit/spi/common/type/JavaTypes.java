/*
 * Stand-in for the JavaTypes of the tool's extension SPI (com.ibm.rational.rit.spi.common.type),
 * which no registry serves: the built-in simple types, named after the Java classes of their
 * values, that every schema registry answers in the built-in namespace.
 */
package com.ibm.rational.rit.spi.common.type;

import com.ibm.rational.rit.spibridge.content.SchemaRegistryWithIds;

/**
 * The built-in simple types.
 */
public enum JavaTypes {
    STRING("java.lang.String"), //$NON-NLS-1$
    INT("java.lang.Integer"), //$NON-NLS-1$
    LONG("java.lang.Long"), //$NON-NLS-1$
    FLOAT("java.lang.Float"), //$NON-NLS-1$
    DOUBLE("java.lang.Double"), //$NON-NLS-1$
    DECIMAL("java.math.BigDecimal"), //$NON-NLS-1$
    BOOLEAN("java.lang.Boolean"), //$NON-NLS-1$
    BYTE("java.lang.Byte"), //$NON-NLS-1$
    BYTE_ARRAY("byte[]"), //$NON-NLS-1$
    SHORT("java.lang.Short"), //$NON-NLS-1$
    CHAR("java.lang.Character"), //$NON-NLS-1$
    DATE("java.sql.Date"), //$NON-NLS-1$
    DATETIME("java.sql.Timestamp"), //$NON-NLS-1$
    TIME("java.sql.Time"); //$NON-NLS-1$

    /**
     * The namespace of the built-in types.
     */
    public static final String NAMESPACE = "http://com.ibm.rational.rit/"; //$NON-NLS-1$

    private final String typeName;

    JavaTypes(final String typeName) {
        this.typeName = typeName;
    }

    /**
     * Looks this type up in a registry.
     *
     * @param registry the registry to ask
     * @return the registry's type for this built-in type, or null if it has none
     */
    public Type resolve(final SchemaRegistryWithIds registry) {
        return registry.getType(NAMESPACE, typeName);
    }
}
