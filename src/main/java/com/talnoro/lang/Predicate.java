package com.talnoro.lang;

/**
 * Decides whether a value matches a condition.
 */
public interface Predicate<T> {

    /**
     * @return true when the value matches
     */
    boolean matches(T value);
}
