package com.talnoro.identity;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An identity store: a key store file with its password. The file is named twice: by its tagged
 * URL, as the user wrote it (it may hold tags), and by its name, the path of the file with the
 * tags replaced.
 */
public class IdentityStoreResource {

    private static final Logger LOG = Logger.getLogger(IdentityStoreResource.class.getName());

    private final String m_id;
    private final String m_name;
    private final String m_taggedURL;
    private final String m_password;
    private KeyStore m_keyStore;

    /**
     * @param id the ID of the store
     * @param name the path of the key store file
     * @param taggedURL the path as the user wrote it, which may hold tags
     * @param password the password of the key store
     */
    public IdentityStoreResource(String id, String name, String taggedURL, String password) {
        m_id = id;
        m_name = name;
        m_taggedURL = taggedURL;
        m_password = password;
    }

    public String getId() {
        return m_id;
    }

    /**
     * @return the path of the key store file
     */
    public String getName() {
        return m_name;
    }

    /**
     * @return the path as the user wrote it
     */
    public String getTaggedURL() {
        return m_taggedURL;
    }

    public String getPassword() {
        return m_password;
    }

    /**
     * Reads the key store file on first call, in whichever format it is (JKS, PKCS12...).
     *
     * @return the key store, or null when there is no such file or it cannot be read with the
     *         password
     */
    public synchronized KeyStore getKeyStore() {
        if (m_keyStore == null) {
            File file = new File(m_name);
            if (!file.isFile()) {
                LOG.log(Level.WARNING, "The identity store " + m_name + " is not a file"); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
            try {
                m_keyStore = KeyStore.getInstance(file, m_password == null ? null : m_password.toCharArray());
            } catch (IOException | GeneralSecurityException e) {
                LOG.log(Level.WARNING, "Unable to read the identity store " + m_name + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return m_keyStore;
    }

    @Override
    public String toString() {
        return m_taggedURL;
    }
}
