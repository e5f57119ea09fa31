package com.talnoro.lang;

/**
 * A provider whose value can be replaced, and which can tell its users that all values changed.
 */
public interface UpdateAllProvider<T> extends Provider<T> {

    /**
     * Replaces the value.
     */
    void update(T value);

    /**
     * Tells the users of this provider that all its values may have changed.
     */
    void updateAll();
}
