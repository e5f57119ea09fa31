/*
 * Resolves an element's ID to a Definition, first by looking it up in its schema's definitions. If
 * that fails and the ID has the form prefix:name, it finds the import with that prefix and asks
 * the schema's location resolver for the name. Each overload returns null when any step fails.
 */
package com.talnoro.schema;

import org.apache.commons.lang.StringUtils;

class DefinitionReferencers {

	static Definition getReferencedDefinition(final AssocDef self) {
		// IDs starting with # never resolve here, unlike in the other two overloads.
		if (self.getID() == null || self.getID().startsWith("#")) return null;
		final Schema root = self.getSchema();
		if (root == null) return null;
		final Definitions defs = root.getDefinitions();
		final Definition ret = defs.getChild(self.getID());
		if (ret != null) return ret;

		// StringUtils.split merges adjacent colons and drops empty pieces, so "a::b" gives two
		// parts here, while String.split in the other overloads gives three and returns null.
		final String split[] = StringUtils.split(self.getID(),':');
		if (split.length != 2) return null;

		return X_getImportedDefinition(root, split);
	}

	static Definition getReferencedDefinition(Root self) {
		if (self.getID() == null) return null;
		final Schema root = self.getSchema();
		if (root == null) return null;
		final Definitions defs = root.getDefinitions();
		final Definition ret = defs.getChild(self.getID());
		if (ret != null) return ret;

		// For "xs:Order" this yields prefix xs and local name Order; a leading ":Order" gives an
		// empty prefix here.
		final String split[] = self.getID().split(":");
		if(split.length != 2)
			return null;
		return X_getImportedDefinition(root, split);
	}

	static Definition getReferencedDefinition(Definition self) {
		if (self.getID() == null) return null;
		final Schema root = self.getSchema();
		if (root == null) return null;
		final Definitions defs = root.getDefinitions();
		final Definition ret = defs.getChild(self.getID());
		if (ret != null) return ret;

		final String split[] = self.getID().split(":");
		if (split.length != 2) return null;

		return X_getImportedDefinition(root, split);
	}

	private static Definition X_getImportedDefinition(Schema root, final String[] split) {
		// Without a resolver, imported definitions cannot be reached, so the lookup ends with
		// null.
		if (root.getSchemaLocationResolver() == null) return null;
		final Import schemaImport = X_getImport(root, split[0]);
		if (schemaImport == null) return null;
		return root.getSchemaLocationResolver().resolve(schemaImport, split[1]);
	}

	private static Import X_getImport(Schema root, final String prefix) {
		for (final Import candidate : root.getImports().getChildrenRO()) {
			// Prefix matching is exact and case-sensitive, and the first matching import is used.
			if (candidate.getPrefix().equals(prefix)) {
				return candidate;
			}
		}
		return null;
	}
}
