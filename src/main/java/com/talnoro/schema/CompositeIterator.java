/*
 * Walks SchemaElements depth-first in pre-order, using a stack of iterators. When next returns an
 * element that has children, the iterator over its descendants is pushed, so they come before the
 * remaining siblings. hasNext pops exhausted iterators until it finds one with elements left.
 */
package com.talnoro.schema;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 	Support the ability to iterate over an iterable thing that might
 	itself have children.
 	A utility class.<br>
 */
class CompositeIterator<T extends SchemaElement> implements Iterator<T>
{
	/** iteration becomes depth-first - the latest
	 iterators are those that are dug down to when
	 iterating over children */
	private final Stack<Iterator<?>> m_stack = new Stack<>();

	/** 
	 	Pushes the given iterators onto the stack; the last one is iterated first.
	 */
	public CompositeIterator(Iterator<?> ... iterators)
	{
		// With new CompositeIterator(a, b), iterator b ends up on top, so all of b and its
		// descendants come before anything from a.
		for (Iterator<?> iterator : iterators)
		{
			m_stack.push(iterator);
		}
	}

	/** @see java.util.Iterator#hasNext()	 */
	@Override
	public boolean hasNext()
	{
		while (!m_stack.isEmpty())
		{
			// peek, not pop, so the iterator stays available to next()
			Iterator<?> iterator = m_stack.peek();

			// An iterator is popped only once it is exhausted, so an empty descendant iterator
			// costs one extra pass of the loop.
			if (iterator.hasNext()) return true;
			else m_stack.pop(); // pop - it's empty, so don't test again
		}
		return false;
	}

	/**
	 If this returns an element that has children, then its descendants
	 iterator is pushed onto the stack, so it is iterated over next.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T next()
	{
		if (hasNext())
		{
			Iterator<?> iterator = m_stack.peek(); // ok - was peek()ed in hasNext()
			// Calling hasNext first ensures the top iterator has an element, so this call cannot
			// throw NoSuchElementException.
			Object next = iterator.next();

			if (next instanceof HasChildren)
			{
				m_stack.push(((HasChildren)next).getDescendants());
			}
			// Every element, from the starting iterators and from getDescendants alike, must be a
			// SchemaElement, or this cast throws ClassCastException.
			return(T)next;
		}
		else throw new NoSuchElementException();
	}

	/** @see java.util.Iterator#remove() */
	@Override
	public void remove()
	{
		// Removal is not supported, because elements come from several underlying iterators.
		throw new UnsupportedOperationException();
	}
}
