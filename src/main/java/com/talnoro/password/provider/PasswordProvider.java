package com.talnoro.password.provider;

/**
 * This interface is responsible for managing the secure storage of a Password.
 */
public interface PasswordProvider {

    /**
     * Creates the configuration GUI for this provider.
     * @return an instance of {@link PasswordProviderGUI}
     */
    public PasswordProviderGUI createGUI();
    
    /**
     * Resolves an encrypted password to be plaintext.
     * 
     * @param encryptedPassword 
     *          is the encrypted password
     * @return The plaintext password
     */
    public String resolvePassword( String encryptedPassword );
}
