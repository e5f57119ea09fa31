package com.talnoro.ssl;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.lang.ThrowingProvider;

import java.net.URI;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs work that opens HTTPS connections as an SSL identity: while it runs, the default SSL context
 * gives servers the client certificates of the identity store that the selected
 * {@link IdentityType#SSL} identity names, and trusts servers as the JVM does. Other identities,
 * no identity and plain HTTP leave the defaults as they are. One such run happens at a time, since
 * the defaults are the whole JVM's.
 */
public final class SSLUtils {

    private static final String HTTPS = "https"; //$NON-NLS-1$
    private static final Object LOCK = new Object();

    private SSLUtils() {
    }

    /**
     * @return whether the URL's protocol is HTTPS (any case)
     */
    public static boolean isHTTPS(URL url) {
        return HTTPS.equalsIgnoreCase(url.getProtocol());
    }

    /**
     * @return whether the URI's scheme is HTTPS (any case)
     */
    public static boolean isHTTPS(URI uri) {
        return HTTPS.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Runs the work as the identity that the provider selects, for connections to the URL.
     *
     * @param identityProvider may be null, for no identity
     * @throws GeneralSecurityException when the identity's store is missing or cannot be read
     */
    public static void runUsingIdentityForUrl(URL url, IdentityProvider identityProvider, Runnable runnable) throws GeneralSecurityException {
        runUsingIdentityForUrl(url, identityProvider, () -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Gets the provider's value as the identity that the provider selects, for connections to the
     * URL.
     *
     * @throws GeneralSecurityException when the identity's store is missing or cannot be read
     */
    public static <T, E extends Exception> T runUsingIdentityForUrl(URL url, IdentityProvider identityProvider, ThrowingProvider<T, E> provider) throws E, GeneralSecurityException {
        SSLContext context = isHTTPS(url) ? createIdentityContext(identityProvider) : null;
        if (context == null) {
            return provider.get();
        }
        synchronized (LOCK) {
            RestorableSSLContext restorable = RestorableSSLContext.install(context);
            try {
                return provider.get();
            } finally {
                restorable.restore();
            }
        }
    }

    /**
     * The same as {@link #runUsingIdentityForUrl(URL, IdentityProvider, Runnable)}.
     */
    public static void runSSL(URL url, IdentityProvider identityProvider, Runnable runnable) throws GeneralSecurityException {
        runUsingIdentityForUrl(url, identityProvider, runnable);
    }

    /**
     * @return an SSL context with the key store of the selected SSL identity, or null when there
     *         is no such identity
     */
    private static SSLContext createIdentityContext(IdentityProvider identityProvider) throws GeneralSecurityException {
        IdentityResource identity = identityProvider == null ? null : identityProvider.getSelectedIdentity();
        if (identity == null || identity.getType() != IdentityType.SSL) {
            return null;
        }
        IdentityStoreResource store = AuthenticationManager.getInstance().getIdentityStore(identity.getIdentityStoreId());
        KeyStore keyStore = store == null ? null : store.getKeyStore();
        if (keyStore == null) {
            throw new GeneralSecurityException("The identity store " + identity.getIdentityStoreId() + " of the identity " + identity.getName() + " cannot be read"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, store.getPassword() == null ? new char[0] : store.getPassword().toCharArray());
        SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
