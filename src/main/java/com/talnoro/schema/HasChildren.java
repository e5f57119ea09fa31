/*
 * Lets an element with children check for a descendant: containsDescendant walks the iterator from
 * getDescendants, a CompositeIterator over the read-only children, and compares with equals.
 */
package com.talnoro.schema;

import java.util.Collection;
import java.util.Iterator;

abstract class HasChildren {
	abstract Collection<? extends SchemaElement> getChildrenRO();

	final boolean containsDescendant( final SchemaElement element ) {
		for (Iterator<SchemaElement> i = getDescendants(); i.hasNext();) {
			final SchemaElement descendant = i.next();
			if ( descendant.equals( element ) ) {
				return true;
			}

		}
		return false;
	}

	Iterator<SchemaElement> getDescendants() {
		return new CompositeIterator<SchemaElement>( getChildrenRO().iterator() );
	}
}
