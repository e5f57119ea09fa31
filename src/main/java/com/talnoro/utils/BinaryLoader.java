package com.talnoro.utils;

/**
 * Tells an editor whether the value being edited is binary data.
 */
public interface BinaryLoader {

    /**
     * @return true when the value is binary
     */
    boolean isBinary();
}
