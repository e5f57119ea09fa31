package com.talnoro.lang;

import java.util.Collection;

/**
 * Common visitors.
 */
public final class Visitors {

    private static final Visitor<Object> NULL_OBJECT = new Visitor<Object>() {
        @Override
        public void visit(Object visited) {
            // visits nothing
        }
    };

    private Visitors() {
    }

    /**
     * @return a visitor that adds each visited item to the collection
     */
    public static <T> Visitor<T> of(final Collection<? super T> collection) {
        return new Visitor<T>() {
            @Override
            public void visit(T visited) {
                collection.add(visited);
            }
        };
    }

    /**
     * @return a visitor that does nothing
     */
    @SuppressWarnings("unchecked")
    public static <T> Visitor<T> nullObject() {
        return (Visitor<T>) NULL_OBJECT;
    }

    /**
     * @return a predicate that visits each item it is asked about and always answers result
     */
    public static <T> com.google.common.base.Predicate<T> asPredicate(final Visitor<? super T> visitor, final boolean result) {
        return new com.google.common.base.Predicate<T>() {
            @Override
            public boolean apply(T input) {
                visitor.visit(input);
                return result;
            }
        };
    }
}
