package com.talnoro.lang;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterable over a sequence that starts at a seed and steps on with {@link #next(Object)}
 * until it reaches null; each cursor gives one value through {@link #valueOf(Object)}.
 */
public abstract class GenerateIterable<C, V> implements Iterable<V> {

    private final C seed;

    /**
     * @param seed the first cursor; null gives an empty sequence
     */
    protected GenerateIterable(C seed) {
        this.seed = seed;
    }

    /**
     * @return the value for the cursor
     */
    protected abstract V valueOf(C cursor);

    /**
     * @return the cursor after the given one, or null at the end
     */
    protected abstract C next(C cursor);

    @Override
    public Iterator<V> iterator() {
        return new Iterator<V>() {
            private C cursor = seed;

            @Override
            public boolean hasNext() {
                return cursor != null;
            }

            @Override
            public V next() {
                if (cursor == null) {
                    throw new NoSuchElementException();
                }
                C current = cursor;
                cursor = GenerateIterable.this.next(current);
                return valueOf(current);
            }
        };
    }
}
