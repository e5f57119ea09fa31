/*
 * Adapts a legacy schema root to the SPI Root: its name, the complex type it starts with (bridged
 * by the schema) and the schema. The root's legacy association is kept for code that builds
 * messages of the root.
 */
package com.talnoro.a3.a3utils.nodeformatters.spi;

import com.talnoro.schema.AssocDef;
import com.ibm.rational.rit.spi.common.schema.Root;
import com.ibm.rational.rit.spi.common.schema.Schema;
import com.ibm.rational.rit.spi.common.type.ComplexType;

/**
 * A3 (legacy) implementation of {@link Root}.
 *
 * @see SchemaImpl#adapt(com.talnoro.schema.Root)
 */
public class RootBridge implements Root {

    private final SchemaImpl schema;
    private final ComplexType type;
    private final AssocDef assocDef;
    private final String name;

    /**
     * @param schema the schema that holds the root
     * @param type the bridged type of the root's definition
     * @param assocDef the legacy association of the root's definition
     * @param name the root's name
     */
    public RootBridge(final SchemaImpl schema, final ComplexType type, final AssocDef assocDef, final String name) {
        this.schema = schema;
        this.type = type;
        this.assocDef = assocDef;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ComplexType getType() {
        return type;
    }

    @Override
    public Schema getSchema() {
        return schema;
    }

    /**
     * @return the legacy association of the root's definition
     */
    public AssocDef getAssocDef() {
        return assocDef;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Root['").append(getName()).append("']").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
