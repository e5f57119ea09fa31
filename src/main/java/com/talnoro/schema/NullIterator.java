/*
 * Iterator that is always empty: hasNext returns false, next throws NoSuchElementException and
 * remove is unsupported.
 */
package com.talnoro.schema;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An Iterator of Nothing.
 */
public class NullIterator implements Iterator<SchemaElement<?, ?>> {

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public SchemaElement<?, ?> next() {
		throw new NoSuchElementException();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
