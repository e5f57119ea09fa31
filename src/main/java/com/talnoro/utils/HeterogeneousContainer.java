package com.talnoro.utils;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds at most one value for each type, looked up by that type.
 */
public final class HeterogeneousContainer {

    private final ConcurrentMap<Class<?>, Object> values = new ConcurrentHashMap<Class<?>, Object>();

    private HeterogeneousContainer() {
    }

    /**
     * @return a new, empty container
     */
    public static HeterogeneousContainer create() {
        return new HeterogeneousContainer();
    }

    /**
     * Stores the value for the type, replacing any earlier one.
     *
     * @return the value stored before, or null
     */
    public <T> T put(Class<T> type, T value) {
        return type.cast(values.put(type, type.cast(value)));
    }

    /**
     * @return the value for the type
     * @throws NoSuchElementException when the container holds none
     */
    public <T> T get(Class<T> type) {
        T value = getIfPresent(type);
        if (value == null) {
            throw new NoSuchElementException("No " + type.getName() + " in the container"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return value;
    }

    /**
     * @return the value for the type, or null when the container holds none
     */
    public <T> T getIfPresent(Class<T> type) {
        return type.cast(values.get(type));
    }

    /**
     * @return the value for the type; when there is none, value is stored and returned
     */
    public <T> T getOrPut(Class<T> type, T value) {
        Object existing = values.putIfAbsent(type, type.cast(value));
        return existing == null ? value : type.cast(existing);
    }
}
