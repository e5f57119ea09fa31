/*
 * A registry that hands out SPI schema bridges for legacy schemas obtained from the static schema
 * provider. Bridges are created on the first lookup by ID, then cached under their ID and, when
 * they have a display name, under that name as well. A built-in RIT schema is registered under
 * 'RIT' from the start. Name lookups fall back to an ID lookup and then to a scan of every schema
 * of the requested type, which itself creates bridges through the ID lookup. schemaRebuilt drops
 * cached entries, so the next lookup builds a fresh bridge from the provider.
 */
package com.talnoro.a3.a3utils.nodeformatters.spi;

import com.talnoro.schema.Scalar;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;
import com.google.common.base.Function;
import com.google.common.collect.Iterators;
import com.ibm.rational.rit.spi.common.schema.Root;
import com.ibm.rational.rit.spi.common.schema.Schema;
import com.ibm.rational.rit.spi.common.type.ComplexType;
import com.ibm.rational.rit.spi.common.type.SimpleType;
import com.ibm.rational.rit.spi.common.type.Type;
import com.ibm.rational.rit.spibridge.content.SchemaRegistryWithIds;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A3 (legacy) implementation of {@link SchemaRegistryWithIds}.
 */
public class SchemaRegistryBridge implements SchemaRegistryWithIds {

    /**
     * Package-visible so SchemaImpl can query sources through the same provider.
     */
    final SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();
    private final Map<String, Schema> schemasById = new HashMap<String, Schema>();
    private final Map<String, Schema> schemasByName = new HashMap<String, Schema>();
    private final Schema ritSchema = new RITSchema();

    /**
     * Creates a new registry backed by the static schema provider, pre-populated with the RIT schema.
     */
    public SchemaRegistryBridge() {
    	// The RIT schema's ID and name are both 'RIT', so either lookup finds it.
    	schemasById.put( ritSchema.getId(), ritSchema);
    	schemasByName.put( ritSchema.getName(), ritSchema);
    }
    
    public Schema getSchemaById(final String id) {
        if (id == null) {
            throw new IllegalArgumentException("schemaId must not be null");
        }

        Schema schema = schemasById.get(id);
        if (schema == null) {
            final com.talnoro.schema.Schema theSchema = provider.getSchema(id);
            // Unknown IDs are not cached, so a later call asks the provider again.
            if (theSchema == null) {
                return null;
            }
            SchemaSource src = provider.getSourceBySchema(id);

            // The source may be null; SchemaImpl then reports null for its URI and type.
            schema = new SchemaImpl(this, theSchema, src);

            schemasById.put(id, schema);

            // if a schema has a name then it can also be looked up by name
            if (schema.getName() != null) {
                schemasByName.put(schema.getName(), schema);
            }
        }
        return schema;
    }

    public Schema getSchemaByName(String schemaType, final String name) {
        if (schemaType == null) {
            throw new IllegalArgumentException("schemaType must not be null");
        }
        if (name == null) {
            throw new IllegalArgumentException("schemaName must not be null");
        }

        Schema schema = schemasByName.get(name);
        if (schema == null) {
        	schema = getSchemaById( name);
        	// The name is tried as an ID, but that result is returned here only if its display
        	// name equals the requested name.
        	if( schema != null && name.equals( schema.getName())) { // sanity check
        		return schema;
        	}
        	
            // Scanning the type builds and caches a bridge for every schema of that type. If no
            // candidate matches, the value from the ID lookup above is returned unchanged, which
            // may be null or a schema with a different name.
            for (Iterator<Schema> i = getSchemasByType(schemaType).iterator(); i.hasNext(); ) {
                Schema candidate = i.next();
                if (name.equals(candidate.getName())) {
                    schema = candidate;
                    break;
                }
            }
        }
        return schema;
    }

    public Set<Schema> getSchemasByType(String schemaType) {
        if (schemaType == null) {
            throw new IllegalArgumentException("schemaType must not be null");
        }

        class SchemasByType extends AbstractSet<Schema> implements Function<String, Schema> {

            SchemasByType(final String type) {
                SchemaType a3SchemaType = new SchemaType(type, null);
                // The schema IDs are collected once, when the set is built; schemas added to the
                // provider later do not appear in it, while the schemas themselves are resolved
                // lazily during iteration.
                List<String> sources = provider.getSourceIdsOfSchemaType(a3SchemaType);
                for (String sourceId : sources) {
                    schemaIds.addAll(provider.getSchemasBySource( sourceId));
                }
            }

            /**
             * Instance field initializers run before the constructor body, so this set already
             * exists when the constructor fills it. The linked set removes duplicate IDs coming
             * from different sources and keeps their first-seen order.
             */
            final Set<String> schemaIds = new LinkedHashSet<String>();

            @Override
            public Iterator<Schema> iterator() {
                return Iterators.transform(schemaIds.iterator(), this);
            }

            @Override
            public int size() {
                // Counts IDs, so the size can exceed the number of non-null schemas if an ID no
                // longer resolves.
                return schemaIds.size();
            }

            @Override
            public Schema apply(final String schemaId) {
                return getSchemaById(schemaId);
            }
        }
        return new SchemasByType(schemaType);
    }

    public Type getType(final String namespace, final String name) {
        // Only RIT types are supported.
        if (namespace == null || name == null) {
            return null;
        }
        // Any other namespace, including a legacy schema's, yields null.
        if (namespace.equals("http://com.ibm.rational.rit/")) { //$NON-NLS-1$
            return ritSchema.getSimpleType(namespace, name);
        }
        return null;
    }

    /**
     * Obtains the canonical name of the given scalar.
     *
     * @param scalar a legacy scalar
     * @return the ID of the scalar
     */
    public static String getScalarName(final Scalar scalar) {
        return scalar.getID();
    }

	public void schemaRebuilt( String schemaId){
		// clear caches
		Schema old = schemasById.remove(schemaId);
		if( old != null && old.getName() != null && schemasByName.get(old.getName()) == old) {
			schemasByName.remove(old.getName());
		}
		if( schemasByName.containsKey(schemaId)) {
			schemasByName.remove(schemaId);
		}
	}

    /**
     * Stubbed implementation of the RIT schema.
     */
    static class RITSchema implements Schema {
    	private final Map<String, SimpleType> types = new HashMap<String, SimpleType>();

    	
        @Override
        public String getId() {
            return "RIT"; //$NON-NLS-1$
        }

        @Override
        public String getName() {
            return "RIT"; //$NON-NLS-1$
        }
		
		public String getType() {
			return getId();
		}
		
		public String getProvider() {
			return "Integration Tester";
		}

		public String getProperty( String key) {
			return null;
		}

        public Collection<Root> getRoots() {
            return Collections.emptyList();
        }

        public Collection<ComplexType> getComplexTypes() {
            return Collections.emptyList();
        }

        @Override
        public Root getRoot(final String name) {
            return null;
        }

		public ComplexType getComplexType(String namespace, String name) {
			return null;
		}

        @Override
        public SimpleType getSimpleType(final String namespace, final String name) {
        	
            if (name == null) {
                return null;
            }
            	
			// Both a null namespace and a different namespace return null, so callers must pass
			// the RIT namespace exactly.
			if (!"http://com.ibm.rational.rit/".equals(namespace)) {
				return null;
			}
			
			SimpleType type = types.get( name);
			if( type == null) {
				// A bridge without a scalar would report a null namespace, so this anonymous
				// subclass returns the RIT namespace instead. Instances are cached per name, so
				// repeated lookups return the same object.
				type = new SimpleTypeBridge(this, name, null ) {
					@Override
					public String getNamespace() {
						return "http://com.ibm.rational.rit/";
					}
					@Override
					public String toString() {
						return new StringBuilder().append("RITType['").append(getName()).append("']").toString();
					}
				};
				
				types.put( name, type);
			}
			
			return type;
        }
    }
}
