/*
 * Routes the JVM's proxy lookups through proxies registered at run time for individual endpoints.
 * A single instance wraps whatever default selector existed when the class was loaded, and
 * install() makes it the JVM-wide default. addProxy records a target's scheme, host and port, and
 * select returns every matching entry as an HTTP proxy; a URI with no match goes to the wrapped
 * selector, and to NO_PROXY as a last resort.
 */
package com.talnoro.a3.proxyextension;

import com.talnoro.a3.proxyextension.ProxyExtension.ProxyInstance;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * A proxy selector which allows for additional proxies to be added to Java's {@link ProxySelector}
 * programmatically. Proxies registered for a matching scheme, host and port are returned; otherwise
 * the fallback selector is consulted.
 */
public final class GHProxySelector extends ProxySelector {
	private static final Logger logger = Logger.getLogger(GHProxySelector.class.getName());

	/**
	 * Created during class initialisation, which runs before install() calls setDefault, so the
	 * fallback is the earlier default selector and never this instance.
	 */
	private static GHProxySelector instance = new GHProxySelector(ProxySelector.getDefault());
	public static GHProxySelector getInstance() {
		return instance;
	}

	public static void install() {
		ProxySelector.setDefault(getInstance());
	}

	/**
	 * Used when a URI has no explicit port; any other scheme without a port gets null.
	 */
	private static Map<String, Integer> defaultPorts = ImmutableMap.<String, Integer>builder()
			.put("http", 80)
			.put("https", 443)
			.build();

	private final ProxySelector fallbackSelector;
	private final List<ProxyEntry> proxies = new CopyOnWriteArrayList<>();

	private GHProxySelector(ProxySelector fallbackSelector) {
		this.fallbackSelector = fallbackSelector;
	}

	public void addProxy(URI uri, ProxyInstance proxy) {
		ProxyEntry newProxy = new ProxyEntry(uri, proxy);
		proxies.add(newProxy);
	}

	public void removeProxy(ProxyInstance proxy) {
		// Removes every entry registered for this instance, matched by equals, so one instance
		// added for several URIs is fully unregistered.
		proxies.removeIf(proxyEntry -> proxyEntry.getProxy().equals(proxy));
	}

	@Override
	public List<Proxy> select(URI uri) {
		if (uri == null) {
			throw new IllegalArgumentException("URI can't be null");
		}

		// All matching entries are returned in registration order, and any match means the
		// fallback is not consulted.
		List<Proxy> matchingProxies = getMatchingProxies(uri);
		if (!matchingProxies.isEmpty()) {
			return matchingProxies;
		}

		if (fallbackSelector != null) {
			// A fallback that returns null still yields a direct connection via NO_PROXY.
			List<Proxy> proxies = fallbackSelector.select(uri);
			if (proxies != null) {
				return proxies;
			}
		}

		return Collections.singletonList(Proxy.NO_PROXY);
	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		if (uri == null || sa == null || ioe == null) {
			throw new IllegalArgumentException("Arguments can't be null.");
		}

		// Failures for endpoints this selector handles are only logged at FINE; the others are
		// reported to the fallback.
		List<Proxy> matchingProxies = getMatchingProxies(uri);
		if (matchingProxies.isEmpty()) {
			fallbackSelector.connectFailed(uri, sa, ioe);
		} else {
			logger.log(Level.FINE, "Failed to connect to proxy", ioe);
		}
	}

	private List<Proxy> getMatchingProxies(URI uri) {
		return proxies.stream()
				.filter(proxy -> proxy.matches(uri))
				.map(ProxyEntry::toProxy)
				.collect(Collectors.toList());
	}

	private static class ProxyEntry {
		private final String scheme;
		private final String host;
		/**
		 * Null when the registered URI had no port and a scheme other than http or https; the port
		 * check in matches then accepts any port.
		 */
		private final Integer port;
		private final ProxyInstance proxy;

		public ProxyEntry(URI uri, ProxyInstance proxy) {
			this.scheme = uri.getScheme();
			this.host = uri.getHost();
			this.port = getPortOrDefault(uri);
			this.proxy = proxy;
		}

		public boolean matches(URI uri) {
			Integer requestPort = getPortOrDefault(uri);
			if (requestPort == null) {
				return false;
			}
			if (!scheme.equalsIgnoreCase(uri.getScheme())) {
				return false;
			}
			if (!host.equalsIgnoreCase(uri.getHost())) {
				return false;
			}
			if (port != null && !port.equals(requestPort)) {
				return false;
			}
			return true;
		}

		public ProxyInstance getProxy() {
			return proxy;
		}

		public Proxy toProxy() {
			// Always an HTTP proxy at an unresolved address built from the instance's settings,
			// with the port parsed by getPortInt.
			ProxySettings settings = proxy.getProxySettings();
			// TODO: only support http for now
			return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(settings.getHost(), settings.getPortInt()));
		}

		private Integer getPortOrDefault(URI uri) {
			if (uri.getPort() == -1) {
				return defaultPorts.get(uri.getScheme());
			} else {
				return uri.getPort();
			}
		}
	}
}
