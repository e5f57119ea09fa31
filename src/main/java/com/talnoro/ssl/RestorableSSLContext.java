package com.talnoro.ssl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSL context made the JVM's default (and the default of new {@link HttpsURLConnection}s) until
 * {@link #restore()} puts back the defaults it replaced.
 */
public final class RestorableSSLContext {

    private final SSLContext m_previousContext;
    private final SSLSocketFactory m_previousSocketFactory;

    private RestorableSSLContext(SSLContext previousContext, SSLSocketFactory previousSocketFactory) {
        m_previousContext = previousContext;
        m_previousSocketFactory = previousSocketFactory;
    }

    /**
     * Makes the context the default, remembering the defaults it replaces.
     *
     * @return the handle that restores them
     * @throws NoSuchAlgorithmException when the JVM has no default context to remember
     */
    public static RestorableSSLContext install(SSLContext context) throws NoSuchAlgorithmException {
        RestorableSSLContext restorable = new RestorableSSLContext(SSLContext.getDefault(), HttpsURLConnection.getDefaultSSLSocketFactory());
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return restorable;
    }

    /**
     * Puts back the defaults that were in force when this context was installed.
     */
    public void restore() {
        SSLContext.setDefault(m_previousContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(m_previousSocketFactory);
    }
}
