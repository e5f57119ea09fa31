/*
 * Public static entry points that build schema elements. Each method passes its arguments to the
 * matching constructor and returns the new instance.
 */
package com.talnoro.schema;

import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

public class SchemaElementFactory {
	public static Import createImport(String prefix, String namespace, String schemaLocation) {
		return new Import(prefix, namespace, schemaLocation);
	}

	public static AssocDef createAssocDef() {
		return new AssocDef();
	}

	public static Definition createDefinition() {
		return new Definition();
	}

	public static ArrayDefinition createArrayDefinition() {
		return new ArrayDefinition();
	}

	public static Restriction createRestriction(ConstrainingFacet facet, String value) {
		return new Restriction(facet, value);
	}

	public static Root createRoot(String id) {
		return new Root(id);
	}

	public static Scalar createScalar(String id, String coreID) {
		return new Scalar(id, coreID);
	}

	/**
	 * Schema's constructor is package-private, so this is the way to get an empty Schema from
	 * outside the package.
	 */
	public static Schema createSchema() {
		return new Schema();
	}

}
