package com.talnoro.lang;

/**
 * Makes new instances.
 */
public interface Factory<T> {

    /**
     * @return a new instance
     */
    T newInstance();
}
