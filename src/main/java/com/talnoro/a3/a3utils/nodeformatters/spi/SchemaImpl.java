/*
 * A concrete schema bridge that caches the SPI objects it creates. Roots are keyed by root name
 * and built eagerly when the schema is constructed. Complex and simple types share one map keyed
 * by legacy ID and are built the first time they are requested. Each adapt call therefore returns
 * the same bridge for the same ID, and throws if an ID already cached as one kind of type is
 * requested as the other. It also reports source metadata (URI, source type, provider) and
 * translates fields that point at built-in types into the registry's Java SPI types.
 */
package com.talnoro.a3.a3utils.nodeformatters.spi;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SpiSchemaSource;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.TypeManager;
import com.talnoro.type.spi.DecimalType;
import com.ibm.rational.rit.spi.common.schema.Root;
import com.ibm.rational.rit.spi.common.type.ComplexType;
import com.ibm.rational.rit.spi.common.type.JavaTypes;
import com.ibm.rational.rit.spi.common.type.SimpleType;
import com.ibm.rational.rit.spi.common.type.Type;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * A3 (legacy) schema implementation.
 * <p/>
 * Wraps a legacy schema model object, and maintains the registries of roots and types.
 *
 */
public class SchemaImpl extends SchemaBridge {

    private final SchemaRegistryBridge schemaRegistryBridge;
    /**
     * This map is shared by complex and simple types, so a definition and a scalar with equal IDs
     * compete for one entry.
     */
    private final Map<String, Type> types;
    /**
     * Keyed by root name; when two legacy roots share a name, the first one adapted is kept.
     */
    private final Map<String, Root> roots;
    private final String uri;
    private final SchemaSource source;

    /**
     * Creates a schema that wraps the given legacy schema.
     *
     * @param schemaRegistryBridge the parent schema registry bridge
     * @param schema the schema implemented by this instance
     * @param source the source schema
     */
    public SchemaImpl(final SchemaRegistryBridge schemaRegistryBridge, final Schema schema, final SchemaSource source) {
        super(schema);
        this.schemaRegistryBridge = schemaRegistryBridge;
        this.types = new HashMap<String, Type>();
        this.roots = new HashMap<String, Root>();

        // Eager init roots, types are lazy
        for (com.talnoro.schema.Root root : schema.getRoots().getChildrenRO()) {
            // The maps must already exist here because adapt fills them. Building each root also
            // adapts and caches its referenced definition as a complex type.
            adapt(root);
        }
        final URI theURI = source != null ? source.getURI() : null;
        // A missing source and a source without a URI both leave uri null.
        this.uri = theURI != null ? theURI.toString() : null;
        this.source = source;
    }
    
    public String getType() {
        return source != null ? source.getType().text() : null;
    }
    
    public String getProvider() {
        // The source is looked up again through the registry's provider by schema ID rather than
        // taken from the stored field. A caching wrapper is unwrapped before the cast to
        // SpiSchemaSource.
        SchemaSource src = schemaRegistryBridge.provider.getSourceBySchema(getId());
        if (src instanceof CachingSchemaSource) {
            src = CachingSchemaSource.getSchemaSource(src);
        }
        
        return src != null ? ((SpiSchemaSource)src).getProviderName() : null;
    }
    
    public String getProperty(final String key) {
        // The 'uri' key is matched case-insensitively and answered from the stored source URI.
        // Every other key must match a legacy property name exactly, and the first matching
        // property wins.
        if ("uri".equalsIgnoreCase(key)) {
            return uri;
        }
        if(null == key) {
        	return null;
        }
        
        for( SchemaProperty prop : internal.getProperties()) {
        	if( key.equals( prop.getName())) {
        		return prop.getValue();
        	}
        }
        return null;
    }

    @Override
    protected Root adapt(final com.talnoro.schema.Root source) {
        final String name = source.getName();
        Root root = roots.get(name);
        if (root == null) {
            com.talnoro.schema.Definition def = source.getReferencedDefinition();
            // The root's type is adapted with the root's name, so the referenced definition also
            // lands in the types cache.
            root = new RootBridge(this, adapt(def, name), def.asAssocDef(), name);
            roots.put(name, root);
        }
        return root;
    }

	@Override
    protected ComplexType adapt(final Definition definition, final String name) {
        String id = definition.getID();
        // A definition without an ID cannot be cached, so each call builds a new nameless bridge.
        if (id == null) {
            return new ComplexTypeBridge(this, null, definition);
        }
        Type type = types.get(id);
        if (type == null) {
            String theName = id;
            if (definition.getNamespace() != null) {
                // The local name drops everything up to and including the first '}': the ID
                // '{urn:x}Order' gives 'Order'. Without a namespace, the whole ID is the name.
                theName = theName.substring(theName.indexOf("}") + 1);
            }
            type = new ComplexTypeBridge(this, theName, definition);
            types.put(id, type);
        } else {
            if( !type.isComplex()) {
                throw new IllegalArgumentException("Type isn't complex: " + type); //$NON-NLS-1$
            }
        }
        return type.asComplexType();
    }

    @Override
	protected SimpleType adapt(final Scalar scalar) {

        String id = SchemaRegistryBridge.getScalarName(scalar);
        if (id == null) {
            return new SimpleTypeBridge(this, null, null);
        }

        Type type = types.get(id);
        if (type == null) {
            // The first character of the ID is always dropped. With a namespace, the text through
            // the first '}' is dropped as well, so '#{urn:x}Amount' becomes 'Amount'. Without a
            // namespace, '#Amount' also becomes 'Amount'.
            String theName = id.substring(1);
            if (scalar.getNamespace() != null) {
                theName = theName.substring(theName.indexOf("}") + 1);
            }
            type = new SimpleTypeBridge(this, theName, scalar);
            types.put(id, type);
        } else {
            if( !type.isSimple()) {
                throw new IllegalArgumentException("Type isn't simple: " + type); //$NON-NLS-1$
            }
        }
        return type.asSimpleType();
    }

	// now for the tricky bit:
	// it is possible for the AssocDef returned from a typebuilder to be backed
	// by a built-in type rather than a proper schema type
	//
	// we should be constructing and returning a non-complex
	// schemabridgetype for these, instead of asking for a type from the schema
	protected Type adapt(final AssocDef def) {
    	// A field that refers to a schema definition is treated as a complex type.
    	Definition d = def.getReferencedDefinition();
		if (d != null) {
			return adapt(d, null);
		}

		String type = def.getID();
		if (type == null) {
			// Without an ID there is nothing to resolve, so an uncached, nameless simple type is
			// returned.
			return new SimpleTypeBridge(this, null, null);
		}

		com.talnoro.type.Type t = AssocDef.convertSchemaTypeToPrimitive(type);

		// internal rep of the type using GHC's native set
		com.talnoro.type.Type corrT = t;

		if (t != null) {
			// The converted type is normalised to its native form. The unconverted value is kept
			// in corrT so the decimal case can still be told apart after normalisation.
			t = TypeManager.INSTANCE.getNativeType(t);
		}

		if (t != null) {
			for (NativeTypes nt : NativeTypes.values()) {
				// This is an identity comparison, so a match requires the normalised type to be
				// the very instance held by the enum constant.
				if (t == nt.getInstance()) {
					// matched a known native type
					switch (nt) {
						case STRING:
							return JavaTypes.STRING.resolve(schemaRegistryBridge);
						case INT:
							return JavaTypes.INT.resolve(schemaRegistryBridge);
						case LONG:
							return JavaTypes.LONG.resolve(schemaRegistryBridge);
						case FLOAT:
							return JavaTypes.FLOAT.resolve(schemaRegistryBridge);
						case DOUBLE:
							// The DOUBLE case checks the pre-normalisation type: a decimal field
							// yields DECIMAL, and any other double yields DOUBLE.
							if (DecimalType.INSTANCE.equals(corrT)) {
								return JavaTypes.DECIMAL.resolve(schemaRegistryBridge);
							}

							return JavaTypes.DOUBLE.resolve(schemaRegistryBridge);
						case BOOLEAN:
							return JavaTypes.BOOLEAN.resolve(schemaRegistryBridge);
						case BYTE:
							return JavaTypes.BYTE.resolve(schemaRegistryBridge);
						case BYTE_ARRAY:
							return JavaTypes.BYTE_ARRAY.resolve(schemaRegistryBridge);
						case SHORT:
							return JavaTypes.SHORT.resolve(schemaRegistryBridge);
						case CHAR:
							return JavaTypes.CHAR.resolve(schemaRegistryBridge);
						case DATE:
							return JavaTypes.DATE.resolve(schemaRegistryBridge);
						case DATETIME:
							return JavaTypes.DATETIME.resolve(schemaRegistryBridge);
						case TIME:
							return JavaTypes.TIME.resolve(schemaRegistryBridge);
						default:
							// any other native type is treated as a String
							return JavaTypes.STRING.resolve(schemaRegistryBridge);
					}
				}
			}
		}

		// this is not, necessarily the best strategy but should work as a fall-back
		// a leading '#' marks a reference to an extended schema type of that name
		String theID =type.startsWith("#") ? type.substring("#".length()) : type;
		
		// Types not recognised as native fall back to a scalar lookup by bare ID with no
		// namespace; this returns null when the schema has no such scalar.
		return getSimpleType(null, theID);

	}
}
