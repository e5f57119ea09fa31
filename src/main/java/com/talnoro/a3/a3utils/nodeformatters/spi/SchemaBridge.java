/*
 * Adapts a legacy schema model object to the SPI Schema interface: roots, complex types and simple
 * types are read from the wrapped object on demand and turned into SPI objects through three
 * abstract adapt methods that a subclass supplies. Lookups by namespace and name build the legacy
 * key '{namespace}name' before querying the definitions or scalars. The collection views re-read
 * the wrapped schema each time they are iterated or sized. The display name is fixed at
 * construction from a schema property, while the ID is always the legacy schema's own name.
 */
package com.talnoro.a3.a3utils.nodeformatters.spi;

import com.talnoro.schema.Definition;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.SchemaProperty;
import com.ibm.rational.rit.spi.common.schema.Root;
import com.ibm.rational.rit.spi.common.schema.Schema;
import com.ibm.rational.rit.spi.common.type.ComplexType;
import com.ibm.rational.rit.spi.common.type.SimpleType;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A3 (legacy) implementation of {@link Schema}.
 * <p/>
 * Represents a schema (i.e. its roots and types).
 *
 */
public abstract class SchemaBridge implements Schema {

    /**
     * The legacy Schema model object that this bridge wraps.
     */
    protected final com.talnoro.schema.Schema internal;
    /**
     * Value of the SPI_SCHEMA_NAME property, captured once in the constructor; it stays null when
     * the schema carries no such property.
     */
    private final String name;

    /**
     * Creates a new Schema bridge source.
     *
     * @param schema the Schema source to bridge
     */
    public SchemaBridge(final com.talnoro.schema.Schema schema) {
        this.internal = schema;

        String theName = null;
        // The properties are read only here, and the field is final, so getName keeps returning
        // the value found at construction.
        final com.talnoro.schema.SchemaProperties props = com.talnoro.schema.Schema.toSchemaProperties(schema);
        final SchemaProperty prop = props.get("SPI_SCHEMA_NAME");
        if (prop != null) {
            theName = prop.getValue();
        }
        this.name = theName;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.rational.rit.spi.common.schema.Schema#getId()
     */
    @Override
    public String getId() {
        // The ID comes from the legacy schema's name, not from the SPI_SCHEMA_NAME property, so
        // getId and getName can differ and getName may be null.
        return internal.getName();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.rational.rit.spi.common.schema.Schema#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    public Collection<Root> getRoots() {
        // This local class named Root hides the imported SPI Root inside this method, which is why
        // the element type is written fully qualified. The returned collection is a read-only live
        // view: nothing is copied, so each iteration and each size call reflect the wrapped
        // schema's current roots.
        class Root extends AbstractCollection<com.ibm.rational.rit.spi.common.schema.Root> {

            @Override
            public Iterator<com.ibm.rational.rit.spi.common.schema.Root> iterator() {
                return new Iterator<com.ibm.rational.rit.spi.common.schema.Root>() {

                    Iterator<com.talnoro.schema.Root> definitions = internal.getRoots().getChildrenRO().iterator();

                    @Override
                    public boolean hasNext() {
                        return definitions.hasNext();
                    }

                    @Override
                    public com.ibm.rational.rit.spi.common.schema.Root next() {
                        // Each element is converted only when it is reached; whether repeated
                        // iterations return the same objects depends on the subclass's adapt.
                        return adapt(definitions.next());
                    }

                    @Override
                    public void remove() {
                        // Removal is refused, so the view cannot be used to change the legacy
                        // roots.
                        throw new UnsupportedOperationException();
                    }
                };
            }

            @Override
            public int size() {
                return internal.getRoots().getChildrenRO().size();
            }
        }
        return new Root();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.rational.rit.spi.common.schema.Schema#getRoot(java.lang.String)
     */
    @Override
    public com.ibm.rational.rit.spi.common.schema.Root getRoot(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("Root name must not be null");
        }

        // Two passes give a name match priority over an ID match: if one root is named 'A' and
        // another has the ID 'A', getRoot("A") returns the first. Null is returned when neither
        // pass matches.
        for (com.talnoro.schema.Root path : internal.getRoots().getChildrenRO()) {
            if (name.equals(path.getName())) {
                return adapt(path);
            }
        }
        for (com.talnoro.schema.Root path : internal.getRoots().getChildrenRO()) {
            if (name.equals(path.getID())) {
                return adapt(path);
            }
        }

        return null;
    }

    public Collection<ComplexType> getComplexTypes() {
        class Types extends AbstractCollection<ComplexType> {

            @Override
            public Iterator<ComplexType> iterator() {
                return new Iterator<ComplexType>() {

                    Iterator<Definition> definitions = internal.getDefinitions().getChildrenRO().iterator();

                    @Override
                    public boolean hasNext() {
                        return definitions.hasNext();
                    }

                    @Override
                    public ComplexType next() {
                        // A null name marks the definition as found by enumeration rather than
                        // through a field reference.
                        return adapt(definitions.next(), null);
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }

            @Override
            public int size() {
                return internal.getDefinitions().getChildrenRO().size();
            }
        }
        return new Types();
    }

    public ComplexType getComplexType(final String namespace, final String name) {
        // With namespace 'urn:x' and name 'Order' the key is '{urn:x}Order'; a null namespace uses
        // the bare name as the key.
        String id = name;
        if (namespace != null) {
            id = "{" + namespace + "}" + name;
        }

        Definition def = internal.getDefinitions().getChild(id);
        // Returns null rather than throwing when no definition has that key.
        if (def == null) {
            return null;
        }
        return adapt(def, null);

    }

    /*
     * (non-Javadoc)
     * @see com.ibm.rational.rit.spi.common.schema.Schema#getSimpleType(java.lang.String, java.lang.String)
     */
    @Override
    public SimpleType getSimpleType(final String namespace, final String name) {
        String id = name;
        if (namespace != null) {
            id = "{" + namespace + "}" + name;
        }

        Scalar s = internal.getScalars().getChild(id);

        if (s == null) {
            return null;
        }
        // A missing scalar yields null; a found one is passed to the subclass, which may return a
        // cached bridge.
        return adapt(s);
    }

    /**
     * Converts a legacy (non-SPI) root into an SPI root.
     *
     * @param root the legacy root to convert
     * @return a new root that bridges the legacy root
     */
    protected abstract Root adapt(com.talnoro.schema.Root root);

    /**
     * Converts a legacy definition for a given name in the context of this schema into a bridging SPI complex
     * type.
     *
     * @param definition the legacy definition to bridge
     * @param name the name that is used to refer to the definition from a field in the schema or <code>null</code>
     *      if the definition was discovered independently
     * @return a new bridge that implements the definition
     */
    protected abstract ComplexType adapt(Definition definition, String name);

    /**
     * Converts a legacy scalar description in the context of this schema into a bridging SPI simple type.
     *
     * @param scalar the legacy scalar to bridge
     * @return a new bridge that implements the scalar
     */
    protected abstract SimpleType adapt(Scalar scalar);
}
