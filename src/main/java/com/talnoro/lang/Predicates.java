package com.talnoro.lang;

/**
 * Helpers for predicates.
 */
public final class Predicates {

    private Predicates() {
    }

    /**
     * @return a predicate that matches exactly what the given one does not
     */
    public static <T> com.google.common.base.Predicate<T> not(final com.google.common.base.Predicate<T> predicate) {
        return com.google.common.base.Predicates.not(predicate);
    }
}
