package com.talnoro.lang;

/**
 * Turns a value of type F into a value of type T.
 */
public interface Function<F, T> {

    /**
     * @return the result for the given value
     */
    T apply(F from);
}
