/*
 * Checked exception that keeps the rejected port text apart from the message, so a handler can
 * show or reuse the input.
 */
package com.talnoro.a3.a3core;

public class InvalidPortException extends Exception {
    private final String portString;
    
    public InvalidPortException(final String portString, final String message) {
        super(message);
        this.portString = portString;
    }

    public String getPortString() {
        return portString;
    }
    
}
