package com.talnoro.a3.soap.nodeformatters;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.wss4j.common.ext.WSPasswordCallback;

/**
 * Answers wss4j's password callbacks while a received message is checked and decrypted: secret
 * keys by their identifier, and the password of the private key otherwise.
 */
class SecretKeyCallbackHandler implements CallbackHandler {
    private final String m_password;
    private final Map<String, byte[]> m_secretKeys = new HashMap<>();

    /**
     * @param password the password of the private key that decrypts, or null
     */
    SecretKeyCallbackHandler(String password) {
        m_password = password;
    }

    /**
     * Registers a secret key under its identifier, e.g. the Base64 of its SHA-1 digest.
     */
    void addSecretKey(String identifier, byte[] key) {
        m_secretKeys.put(identifier, key);
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (!(callback instanceof WSPasswordCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
            WSPasswordCallback pc = (WSPasswordCallback) callback;
            byte[] key = pc.getIdentifier() == null ? null : m_secretKeys.get(pc.getIdentifier().trim());
            if (key != null) {
                pc.setKey(key);
            } else {
                pc.setPassword(m_password);
            }
        }
    }
}
