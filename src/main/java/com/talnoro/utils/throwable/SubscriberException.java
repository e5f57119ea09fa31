package com.talnoro.utils.throwable;

/**
 * Thrown when a subscription to a source of messages cannot be started.
 */
public class SubscriberException extends GHException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with a message.
     */
    public SubscriberException(String message) {
        super(message);
    }

    /**
     * Creates an exception with a message and its cause.
     */
    public SubscriberException(String message, Throwable cause) {
        super(message, cause);
    }
}
