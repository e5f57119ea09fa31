package com.talnoro.wsSecurity;

import com.talnoro.lang.ThrowingFunction;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;

import javax.security.auth.callback.CallbackHandler;

import org.apache.wss4j.common.crypto.Merlin;
import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * Reads key stores and makes wss4j crypto objects of them.
 */
public final class KeyStoreUtil {

    private KeyStoreUtil() {
    }

    /**
     * @return the aliases of the key entries (private or secret keys)
     */
    public static ArrayList<String> getPrivateKeyAliases(KeyStore keyStore) throws KeyStoreException {
        ArrayList<String> ret = new ArrayList<>();
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.isKeyEntry(alias)) {
                ret.add(alias);
            }
        }
        return ret;
    }

    /**
     * @return the aliases of every entry that holds a certificate
     */
    public static ArrayList<String> getCertificateAliases(KeyStore keyStore) throws KeyStoreException {
        ArrayList<String> ret = new ArrayList<>();
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.getCertificate(alias) != null) {
                ret.add(alias);
            }
        }
        return ret;
    }

    /**
     * @return the aliases of the trusted certificate entries
     */
    public static ArrayList<String> getPublicKeyAliases(KeyStore keyStore) throws KeyStoreException {
        ArrayList<String> ret = new ArrayList<>();
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.isCertificateEntry(alias)) {
                ret.add(alias);
            }
        }
        return ret;
    }

    /**
     * Loads the key store of the info.
     */
    public static KeyStore loadKeyStore(SecurityInfo info) throws WSSecurityException {
        char[] password = info.getPassword() == null ? null : info.getPassword().toCharArray();
        try (InputStream in = new FileInputStream(info.getFile())) {
            KeyStore ks = KeyStore.getInstance(info.getType().name());
            ks.load(in, password);
            return ks;
        } catch (IOException | GeneralSecurityException e) {
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, e, "ioError00"); //$NON-NLS-1$
        }
    }

    /**
     * Makes a wss4j crypto of the key store of the info, which also serves as its trust store.
     *
     * @param forcePrivateKey when not null, gives the private key that the crypto returns for
     *        every certificate or public key it is asked about
     */
    public static Merlin getMerlin(SecurityInfo info, final ThrowingFunction<org.apache.wss4j.common.crypto.Crypto, PrivateKey, Exception> forcePrivateKey) throws WSSecurityException {
        Merlin merlin = new Merlin() {
            @Override
            public PrivateKey getPrivateKey(X509Certificate certificate, CallbackHandler callbackHandler) throws WSSecurityException {
                return forcePrivateKey == null ? super.getPrivateKey(certificate, callbackHandler) : forced();
            }

            @Override
            public PrivateKey getPrivateKey(PublicKey publicKey, CallbackHandler callbackHandler) throws WSSecurityException {
                return forcePrivateKey == null ? super.getPrivateKey(publicKey, callbackHandler) : forced();
            }

            private PrivateKey forced() throws WSSecurityException {
                try {
                    return forcePrivateKey.apply(this);
                } catch (WSSecurityException e) {
                    throw e;
                } catch (Exception e) {
                    throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_CHECK, e);
                }
            }
        };
        KeyStore ks = loadKeyStore(info);
        merlin.setKeyStore(ks);
        merlin.setTrustStore(ks);
        return merlin;
    }
}
