package com.talnoro.management;

/**
 * Keeps instances by ID.
 *
 * @param <T> the type of the instances
 */
public interface Manager<T> {

    /**
     * Keeps the instance under the ID.
     *
     * @return the instance kept
     */
    T addInstance(String id, T instance);

    /**
     * @return the instance with the ID
     * @throws Exception when it cannot be given
     */
    T getInstance(String id) throws Exception;

    /**
     * @return the instance that was removed
     * @throws Exception when it cannot be removed
     */
    T removeInstance(String id) throws Exception;
}
