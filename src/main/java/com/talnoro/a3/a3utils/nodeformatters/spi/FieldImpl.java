/*
 * Adapts a child association of a legacy definition to an SPI Field of a bridged complex type.
 * The field's type is resolved through the schema on each call, so a field that refers to a
 * definition gives that definition's complex type and a scalar field gives a built-in or schema
 * simple type.
 */
package com.talnoro.a3.a3utils.nodeformatters.spi;

import com.talnoro.schema.AssocDef;
import com.ibm.rational.rit.spi.common.type.ComplexType;
import com.ibm.rational.rit.spi.common.type.Field;
import com.ibm.rational.rit.spi.common.type.FieldChoice;
import com.ibm.rational.rit.spi.common.type.Type;

/**
 * A3 (legacy) implementation of {@link Field}.
 */
class FieldImpl implements Field {

    private final SchemaImpl schema;
    private final ComplexType owner;
    private final FieldChoice choice;
    private final AssocDef def;
    private final String name;

    /**
     * @param schema the schema that resolves the field's type
     * @param owner the type that holds the field
     * @param choice the choice the field is one of, or null
     * @param def the legacy association of the field
     * @param name the field's name
     */
    FieldImpl(final SchemaImpl schema, final ComplexType owner, final FieldChoice choice, final AssocDef def, final String name) {
        this.schema = schema;
        this.owner = owner;
        this.choice = choice;
        this.def = def;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNamespace() {
        return def.getNamespace();
    }

    @Override
    public Type getType() {
        return schema.adapt(def);
    }

    @Override
    public FieldChoice getChoice() {
        return choice;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Field['").append(owner.getName()).append('.').append(getName()).append("']").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
