package com.talnoro.utils.password;

/**
 * Thrown when a stored password names no known encryption algorithm.
 */
public class UnknownAlgorithmException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownAlgorithmException(String message) {
        super(message);
    }
}
