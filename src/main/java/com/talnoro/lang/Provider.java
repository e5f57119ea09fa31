package com.talnoro.lang;

/**
 * Supplies a value when asked.
 */
public interface Provider<T> {

    /**
     * @return the value
     */
    T get();
}
