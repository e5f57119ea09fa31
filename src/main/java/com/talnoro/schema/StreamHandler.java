package com.talnoro.schema;

/**
 * This is just a managed replacement for the following construct:
 * <pre>
 * ThrowingStreamHandler<T, RuntimeException>
 * </pre>
 */
public interface StreamHandler<T> extends ThrowingStreamHandler<T, RuntimeException> {
}
