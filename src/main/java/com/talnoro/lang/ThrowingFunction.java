package com.talnoro.lang;

/**
 * Turns a value of type F into a value of type T; doing so may fail with an exception of type E.
 */
public interface ThrowingFunction<F, T, E extends Exception> {

    /**
     * @return the result for the given value
     * @throws E when no result can be made
     */
    T apply(F from) throws E;
}
