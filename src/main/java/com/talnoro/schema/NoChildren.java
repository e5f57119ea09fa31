package com.talnoro.schema;

import java.util.Collection;
import java.util.Iterator;

/**
 * A mixin implementation for those elements (typically leaves) that are declared
 * to have no children.
 */
abstract class NoChildren<P extends SchemaElement< ?, ? >> 
extends HasParent< SchemaElement< ?, ? >, P> {

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final void addChild( final SchemaElement< ?, ? > child ) {
		// Leaf elements reject every child operation, so callers must check the element type
		// before treating it as a container.
		throw new UnsupportedOperationException();
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final SchemaElement< ?, ? > getChild( final String id ) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final Collection< SchemaElement< ?, ? > > getChildrenRO() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final void clearAllChildren() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Iterator< SchemaElement< ?, ? > > createDescendantIterator() {
		// A leaf has no descendants, so iteration ends at once instead of throwing.
		return new NullIterator();
	}
}
