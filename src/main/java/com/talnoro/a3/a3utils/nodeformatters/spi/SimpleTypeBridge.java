/*
 * Wraps a legacy scalar as an SPI simple type with a separately supplied local name. The name and
 * the scalar may each be null; with no scalar, the namespace and every property read as null.
 */
package com.talnoro.a3.a3utils.nodeformatters.spi;

import com.talnoro.schema.Scalar;
import com.ibm.rational.rit.spi.common.schema.Schema;
import com.ibm.rational.rit.spi.common.type.ComplexType;
import com.ibm.rational.rit.spi.common.type.SimpleType;

/**
 * A3 (legacy) implementation of {@link SimpleType}.
 * <p/>
 * Represents a simple type.
 *
 * @see SchemaBridge#adapt(Scalar)
 */
public class SimpleTypeBridge implements SimpleType {

    private final Schema schema;
    private final Scalar scalar;
    private final String name;

    /**
     * Creates a bridge that delegates to a given legacy SPI schema and {@link Scalar}.
     *
     * @param theSchema the schema container the bridged type
     * @param theName the local (unqualified) name of the simple type
     * @param s the scalar to bridge from
     */
    public SimpleTypeBridge(Schema theSchema, String theName, Scalar s) {
        schema = theSchema;
        name = theName;
        scalar = s;
    }

    public String getNamespace() {
        return scalar != null ? scalar.getNamespace() : null;
    }

    public String getName() {
        return name;
    }

    public Schema getSchema() {
        return schema;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.rational.rit.spi.common.type.Type#isComplex()
     */
    @Override
    public boolean isComplex() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.rational.rit.spi.common.type.Type#asComplexType()
     */
    @Override
    public ComplexType asComplexType() {
        // Always throws; callers must check isComplex first, which for this class is always false.
        throw new IllegalStateException("Not a complex type"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.rational.rit.spi.common.type.Type#isSimple()
     */
    @Override
    public boolean isSimple() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.rational.rit.spi.common.type.Type#asSimpleType()
     */
    @Override
    public SimpleType asSimpleType() {
        return this;
    }
    
	public String getProperty( String property) {
    	// Values from the scalar's property map are cast to String before being returned.
    	return scalar != null ? scalar.getProperties().get( property) : null;
	}
}
