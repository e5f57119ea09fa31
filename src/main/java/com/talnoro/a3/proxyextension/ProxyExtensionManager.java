package com.talnoro.a3.proxyextension;

import com.talnoro.config.Config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ProxyExtensionManager {
    private static final String EXTENSION_POINT_ID = "com.talnoro.a3.proxyExtensionFactory";
    private static final String KUBERNETES_PROXY_EXTENSION_ID = "http.proxy.k8s";

    public static final String PROXY_CONFIG = "proxy";

    private static Map<String, ProxyExtension> extensions;

    private ProxyExtensionManager() {
    }

    public static Collection<ProxyExtension> getProxyExtensions() {
        // Loaded once from the extension registry on first use and cached; there is no locking, so
        // concurrent first calls may each load and the last assignment wins.
        extensions = extensions == null ? loadExtensions() : extensions;
        return extensions.values();
    }

    /**
     * Returns null when no loaded extension has the given id.
     */
    public static ProxyExtension getExtension(String proxyType) {
        return getProxyExtensions().stream()
                .filter(f -> f.getId().equals(proxyType))
                .findFirst()
                .orElse(null);
    }

    public static ProxyExtension getClusterExtension() {
        return getExtension(KUBERNETES_PROXY_EXTENSION_ID);
    }

    /**
     * Constructs a proxy definition from a config.
     *
     * If no proxy definition can be identified then 'null' is returned.
     *
     * @param config
     *            The source proxy configuration. Not null.
     * @return A proxy definition or 'null' if none present in the config
     */
    public static ProxyExtension.ProxyDefinition restore(Config config) {
        // A config without a proxy type holds no proxy definition.
        String proxyId = config.getString("proxyType");
        if (proxyId == null) {
            return null;
        }

        Optional<ProxyExtension> extension = getProxyExtensions().stream()
                .filter(e -> e.getId().equals(proxyId))
                .findFirst();
        if (!extension.isPresent()) {
            Logger.getLogger(ProxyExtensionManager.class.getName()).log(Level.WARNING, "Unrecognised proxy type: " + proxyId);
            return null;
        }

        ProxyExtension.ProxyDefinition proxyDefintion = extension.get().createDefinition();
        proxyDefintion.restoreState(config);
        // Writes the type back after restoreState so the config still names its proxy type,
        // whatever restoreState did to it.
        config.set("proxyType", proxyId);
        return proxyDefintion;
    }

    private static Map<String, ProxyExtension> loadExtensions() {
        Map<String, ProxyExtension> factories = new HashMap<>();
        try {
            for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
                ProxyExtension factory = (ProxyExtension) element.createExecutableExtension("factoryClass");
                if (factory != null) {
                    factories.put(factory.getId(), factory);
                }
            }
        } catch (CoreException e) {
            // A factory that fails to instantiate aborts the whole load, and since nothing is
            // cached the next call retries.
            throw new RuntimeException(e);
        }
        // Keyed by id, so a later factory with the same id replaces an earlier one; the
        // view is read-only, so callers of getProxyExtensions cannot change the cache.
        return Collections.unmodifiableMap(factories);
    }
}
