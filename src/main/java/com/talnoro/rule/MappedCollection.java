/*
 * Presents the source collection through a mapping function, applying it to each element as it is
 * iterated. Nothing is copied, so size, contents and iterator removal always follow the live
 * source.
 */
package com.talnoro.rule;

import com.google.common.base.Function;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

final class MappedCollection<A, B> extends AbstractCollection<B> {
	private final Function<A, B> mapper;
	private final Collection<A> source;

	/**
	 * Constructs a mapped collection view.
	 *
	 * @param mapper the mapping function
	 * @param source the source collection
	 */
	MappedCollection(Function<A, B> mapper, Collection<A> source) {
		this.mapper = mapper;
		this.source = source;
	}

	@Override
	public Iterator<B> iterator() {
		final Iterator<A> from = source.iterator();
		return new Iterator<B>() {
			@Override
			public boolean hasNext() {
				return from.hasNext();
			}

			@Override
			public B next() {
				// The mapper runs again on every call, so each new iteration rebuilds the mapped
				// values.
				return mapper.apply(from.next());
			}

			@Override
			public void remove() {
				from.remove();
			}
		};
	}

	@Override
	public int size() {
		return source.size();
	}
}
