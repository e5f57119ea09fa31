/*
 * Checked exception for a field whose content cannot be formatted: an expander that is not
 * registered, a collapse that failed or node processing that reported failures.
 */
package com.talnoro.a3.a3utils.nodeformatters.api;

/**
 * Thrown when a node cannot be formatted (collapsed into, or expanded from, its raw content).
 */
public class FormatterException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the description of the failure
     */
    public FormatterException(String message) {
        super(message);
    }

    /**
     * @param message the description of the failure
     * @param cause the failure that caused this one
     */
    public FormatterException(String message, Throwable cause) {
        super(message, cause);
    }
}
