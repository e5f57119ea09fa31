/*
 * Connects proxy definitions to GHProxySelector around the life of a connection. startProxy
 * creates and starts an instance for one target URI and registers it, so the JVM routes that
 * endpoint through it. stopProxy undoes both steps, and callers pair each non-null start result
 * with one stop.
 */
package com.talnoro.a3.proxyextension;

import com.talnoro.a3.proxyextension.ProxyExtension.ProxyCreationFailedException;
import com.talnoro.a3.proxyextension.ProxyExtension.ProxyDefinition;
import com.talnoro.a3.proxyextension.ProxyExtension.ProxyInstance;

import java.io.IOException;
import java.net.URI;

public class ProxyExtensionUtils {

    private ProxyExtensionUtils() {}

    /**
     * Start a proxy given a URI referring to the endpoint and a {@link ProxyDefinition}. Only URIs whose scheme
     * starts with "http" are proxied.
     *
     * @param uri the URI of the URL, for example when going to https://example.org/, then the {@link URI} target is
     *        https://example.org. The proxy is setup for this target so that when a socket request for the destination
     *        is made by the JVM, then the proxy is used, but only for the specific endpoint requested.
     * @param proxyDefinition the proxy definition for the proxy instance.
     *
     * @return the proxy instance which can be passed to {@link #stopProxy(ProxyInstance)}.
     *
     * @throws ProxyCreationFailedException
     * @throws IOException
     */
    public static ProxyInstance startProxy(URI uri, ProxyDefinition proxyDefinition) throws ProxyCreationFailedException, IOException {
        // Null is returned, and nothing is registered, when there is no definition, the definition
        // does not use a proxy, or the scheme does not start with "http".
        if (proxyDefinition != null && proxyDefinition.isUseProxy()) {
            if (!uri.getScheme().startsWith("http")) {
                return null;
            }

            ProxyInstance proxy = proxyDefinition.createInstance(uri.getHost(), uri.getPort());
            // The instance is started before it is registered, so the selector never hands out an
            // instance that has not started.
            proxy.start();
            GHProxySelector.getInstance().addProxy(uri, proxy);
            return proxy;
        }
        return null;
    }

    public static void stopProxy(ProxyInstance proxy) {
        // Accepts the null that startProxy may return. The instance is unregistered before it
        // stops, so new lookups no longer pick it while it shuts down.
        if (proxy != null) {
            GHProxySelector.getInstance().removeProxy(proxy);
            proxy.stop();
        }
    }
}
