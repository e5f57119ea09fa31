package com.talnoro.lang;

/**
 * Supplies a value when asked; getting it may fail with an exception of type E.
 */
public interface ThrowingProvider<T, E extends Exception> {

    /**
     * @return the value
     * @throws E when the value cannot be made
     */
    T get() throws E;
}
