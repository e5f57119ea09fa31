package com.talnoro.security;

/**
 * Turns a secret, such as a password, into the text that is stored for it, and back.
 */
public interface EncryptionAlgorithm {

    /**
     * @return the ID that names this algorithm in the text it stores
     */
    String getId();

    /**
     * @param plainText the secret
     * @return the text to store for it
     */
    String encrypt(String plainText);

    /**
     * @param encryptedText text made by {@link #encrypt(String)}
     * @return the secret
     */
    String decrypt(String encryptedText);
}
