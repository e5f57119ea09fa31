/*
 * Finds the proxy extensions registered on a platform extension point and rebuilds saved proxy
 * definitions. The extension map loads lazily on first use and is then reused. Look-ups by id or
 * type all read that map, and restore reads the type id from a Config, asks the matching extension
 * for a fresh definition and lets it read its state.
 */
package com.talnoro.a3.proxyextension;

import com.talnoro.config.Config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * A registry for configuring proxies.
 */
public class ProxyExtensionRegistry {

	/**
	 * The ID for the HTTP proxy extension which allows connections through a Kubernetes HTTP proxy.
	 */
	private static final String KUBERNETES_HTTP_PROXY_EXTENSION_ID = "http.proxy.k8s";

	/**
	 * The ID for the TCP proxy extension which allows connections through a Kubernetes TCP proxy.
	 */
	private static final String KUBERNETES_TCP_PROXY_EXTENSION_ID = "tcp.proxy.k8s";

	/**
	 * The key which the {@link ProxyExtension.ProxyDefinition} is saved under.
	 */
	public static final String PROXY_CONFIG = "proxy";

	/**
	 * The extension point that is used for all the individual proxy extensions.
	 */
	private static final String EXTENSION_POINT_ID = "com.talnoro.a3.proxyExtensionFactory";

	/**
	 * Null until the first successful load, then an unmodifiable map from extension id to
	 * extension.
	 */
	private static Map<String, ProxyExtension> extensions;

	private ProxyExtensionRegistry() {
	}

	/**
	 * Synchronized, so concurrent first calls trigger a single load. If the load throws, the field
	 * stays null and the next call retries.
	 */
	public static synchronized Collection<ProxyExtension> getProxyExtensions() {
		if (extensions == null) {
			extensions = loadExtensions();
		}
		return extensions.values();
	}

	public static Collection<ProxyExtension> getProxyExtensions(ProxyExtension.Type proxyType) {
		Collection<ProxyExtension> extensions = getProxyExtensions();
		// A null type means no filter; otherwise the result is a new Set, so the order of the full
		// collection is not kept.
		if (proxyType == null) {
			return extensions;
		}
		return extensions.stream()
			.filter(f -> f.getProxyType() == proxyType)
			.collect(Collectors.toSet());
	}

	/**
	 * Returns null when no extension has this id.
	 */
	public static ProxyExtension getExtension(String proxyType) {
		return getProxyExtensions()
			.stream()
			.filter(f -> f.getId().equals(proxyType))
			.findFirst()
			.orElse(null);
	}

	public static ProxyExtension getK8sHttpProxyExtension() {
		return getExtension(KUBERNETES_HTTP_PROXY_EXTENSION_ID);
	}

	public static ProxyExtension getK8sTcpProxyExtension() {
		return getExtension(KUBERNETES_TCP_PROXY_EXTENSION_ID);
	}

	public static ProxyExtension.ProxyDefinition restore(Config config) {
		String proxyId = config.getString(ProxyExtension.PROXY_TYPE_PROP);
		// Returns null both for a config with no type key and, after logging a warning, for an id
		// with no loaded extension.
		if (proxyId == null) {
			return null;
		}

		Optional<ProxyExtension> extension = getProxyExtensions().stream()
			.filter(e -> e.getId().equals(proxyId))
			.findFirst();

		if (!extension.isPresent()) {
			Logger.getLogger(ProxyExtensionRegistry.class.getName()).log(Level.WARNING, "Unrecognised proxy type: {0}", proxyId);
			return null;
		}

		ProxyExtension.ProxyDefinition proxyDefintion = extension.get().createDefinition();
		proxyDefintion.restoreState(config);
		// The id is written back after restoreState, so the config carries the type key even if
		// restoreState changed it.
		config.set(ProxyExtension.PROXY_TYPE_PROP, proxyId);
		return proxyDefintion;
	}

	/**
	 * Load the proxy extensions from the {@link ProxyExtensionRegistry#EXTENSION_POINT_ID} point.
	 * @return the proxy implementations
	 */
	private static Map<String, ProxyExtension> loadExtensions() {
		Map<String, ProxyExtension> factories = new HashMap<>();
		try {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
				// Each element's "factoryClass" attribute is instantiated; when two extensions
				// report the same id, the one loaded later replaces the earlier.
				ProxyExtension factory = (ProxyExtension) element.createExecutableExtension("factoryClass");
				if (factory != null) {
					factories.put(factory.getId(), factory);
				}
			}
		} catch (CoreException e) {
			// A CoreException from any element aborts the whole load as an unchecked exception.
			throw new RuntimeException(e);
		}

		return Collections.unmodifiableMap(factories);
	}



}
