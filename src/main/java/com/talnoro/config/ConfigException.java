package com.talnoro.config;

import com.talnoro.utils.throwable.GHException;

/**
 * Thrown when a Config does not hold the state that is being restored from it.
 */
public class ConfigException extends GHException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with a message.
     */
    public ConfigException(String message) {
        super(message);
    }
}
