/*
 * Maps transport types to proxy routing rule factories and to lists of transport contributors.
 * Both maps are loaded once from Eclipse extension points when the class initialises: each
 * extension's transportType attribute is the key, and an instance of its class attribute is the
 * value. Lookups use the Transport's getType result as the key, and no extension is read after
 * start-up.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.ProxyRoutingRuleFactory;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.utils.EclipseUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Use to create/retrieve instances of proxy routing rule
 * utility classes for a given transport. 
 */
public class ProxyRoutingFactory {
	/**
	 * Filled only in the static block and never changed afterwards by this class;
	 * getProxyRoutingContributors hands out the stored lists themselves.
	 */
	private static final Map<String, List<ProxyRoutingRuleTransportContributor>> s_contributors;
	private static final Map<String, ProxyRoutingRuleFactory> s_factories;
	static {
		// Read the extension points for all the proxy routing rule transport contributors.
		IConfigurationElement[] extensions = EclipseUtils
				.getConfigurationElementsFor("com.talnoro.a3.ProxyRoutingRuleTransportContributor");
		s_contributors = new HashMap<String, List<ProxyRoutingRuleTransportContributor>>();
		for (IConfigurationElement element : extensions) {
			String transportType = element.getAttribute("transportType");
			try {
				List<ProxyRoutingRuleTransportContributor> contributors = s_contributors
						.get(transportType);
				// The list goes into the map before the extension is created, so a transport whose
				// only contributor fails to load still has an entry, holding an empty list.
				if (contributors == null) {
					contributors = new ArrayList<ProxyRoutingRuleTransportContributor>();
					s_contributors.put(transportType, contributors);
				}
				ProxyRoutingRuleTransportContributor contributor = (ProxyRoutingRuleTransportContributor) element
						.createExecutableExtension("class");
				contributors.add(contributor);
			} catch (CoreException t) {
				// A CoreException caused by NoClassDefFoundError is logged at INFO with the
				// missing class name; any other CoreException is logged at WARNING with its stack.
				Throwable cause = t.getCause();
				if (cause instanceof NoClassDefFoundError) {
					LoggerFactory.getLogger(ProxyRoutingFactory.class.getName()).log(Level.INFO,
							"Proxy routing rule transport contributor not set-up for tranport " + transportType + " due to missing configuration in Library Manager. Missing class: " + cause.getMessage());
				} else {
					LoggerFactory
						.getLogger(ProxyRoutingFactory.class.getName())
						.log(Level.WARNING, t, "Failed to initialise ProxyRoutingRuleTransportContributor", new Object[0]);
				}
			} catch (Throwable t) {
				LoggerFactory
					.getLogger(ProxyRoutingFactory.class.getName())
					.log(Level.WARNING, t, "Failed to initialise ProxyRoutingRuleTransportContributor", new Object[0]);
			}
		}

		// Read the extension points for all the proxy routing rule factories.
		extensions = EclipseUtils
			.getConfigurationElementsFor("com.talnoro.a3.ProxyRoutingRuleFactory");
		s_factories = new HashMap<String, ProxyRoutingRuleFactory>();
		for (IConfigurationElement element : extensions) {
			String transportType = element.getAttribute("transportType");
			try {
				ProxyRoutingRuleFactory factory = (ProxyRoutingRuleFactory) element
						.createExecutableExtension("class");
				// put replaces any factory already stored for the same transport type, so only the
				// last one loaded is kept.
				s_factories.put(transportType, factory);
			} catch (CoreException t) {
				Throwable cause = t.getCause();
				if (cause instanceof NoClassDefFoundError) {
					LoggerFactory.getLogger(ProxyRoutingFactory.class.getName()).log(Level.INFO, "Proxy routing rule factory not set-up for tranport " + transportType + " due to missing configuration in Library Manager. Missing class: " + cause.getMessage());
				} else {
					LoggerFactory
						.getLogger(ProxyRoutingFactory.class.getName())
						.log(Level.WARNING, t, "Failed to initialise ProxyRoutingRuleFactory", new Object[0]);
				}
			} catch (Throwable t) {
				LoggerFactory
					.getLogger(ProxyRoutingFactory.class.getName())
					.log(Level.WARNING, t, "Failed to initialise ProxyRoutingRuleFactory", new Object[0]);
			}
		}
	}

	/**
	 * Get the proxy routing rule factory for the given transport
	 * @param transport
	 * @return The factory for the given transport. Returns null if no such factory exists.
	 */
	public static final ProxyRoutingRuleFactory getProxyRoutingRuleFactory(Transport transport) {
		if (transport == null) return null;
		// Null when the transport is null or when no factory loaded for its type.
		return ProxyRoutingFactory.s_factories.get(transport.getType());
	}

	/**
	 * Get the set of transport contributors for the given transport
	 * @param transport
	 * @return The set of transport contributors for the given transport. Returns an empty list if no such entry exists
	 */
	public static final List<ProxyRoutingRuleTransportContributor> getProxyRoutingContributors(
			Transport transport) {
		if (transport == null) return new ArrayList<ProxyRoutingRuleTransportContributor>();
		// Returns the stored list itself, so adding to it changes what later callers see; the
		// fallback lists are new on every call.
		if ( s_contributors.containsKey(transport.getType())) {
			return s_contributors.get(transport.getType());
		}
		return new ArrayList<ProxyRoutingRuleTransportContributor>();
	}

}
