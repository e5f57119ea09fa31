package com.talnoro.schema;

/**
 * Thrown when any type of I/O or extraction error occurs while refreshing a schema.
 */
public class SchemaRefreshException extends RuntimeException {

    public SchemaRefreshException(String message) {
        // With no cause, getCause() returns null.
        this(message, null);
    }

    public SchemaRefreshException(String message, Throwable t) {
        super(message, t);
    }
}
