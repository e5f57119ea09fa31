package com.talnoro.utils.throwable;

/**
 * The checked exception of the product: operations that fail for a reason the caller should handle
 * throw it, with a message and optionally the cause.
 */
public class GHException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with a message.
     */
    public GHException(String message) {
        super(message);
    }

    /**
     * Creates an exception with a message and its cause.
     */
    public GHException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an exception that wraps a cause; the message is the cause's description.
     */
    public GHException(Throwable cause) {
        super(cause);
    }

    /**
     * Describes a throwable for an error report: its message, or its class name when it has no
     * message.
     *
     * @param t the throwable, may be null
     * @return the description, empty for null
     */
    public static String toString(Throwable t) {
        if (t == null) {
            return ""; //$NON-NLS-1$
        }
        String message = t.getLocalizedMessage();
        if (message == null || message.trim().length() == 0) {
            return t.getClass().getName();
        }
        return message;
    }
}
