package com.talnoro.utils.password;

/**
 * Thrown when a stored password cannot be decrypted: the text is damaged or was not made by the
 * algorithm it names.
 */
public class InvalidPasswordException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidPasswordException(String message) {
        super(message);
    }

    public InvalidPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
