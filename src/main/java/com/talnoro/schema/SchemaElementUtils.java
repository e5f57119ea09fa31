package com.talnoro.schema;

public class SchemaElementUtils {
	/**
	 * Returns the parent Schema associated with this element, or <code>null</code> if the element is not attached to a Schema.
	 * @return the parent Schema of this element, or <code>null</code> if the element is not attached to a Schema.
	 */
	public static Schema getSchemaRoot( SchemaElement<?, ?> current) {
		// Walks parent links up to the first Schema; a chain ending without one gives null.
		while( current != null){
			if( current instanceof Schema) return (Schema) current;
			current = current.getParent();
		}
		return null;
	}
}
