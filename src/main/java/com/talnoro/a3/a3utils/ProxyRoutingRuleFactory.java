/*
 * Builds, once at class load, a map from transport type to the
 * ProxyRoutingRuleTransportContributor declared for it in the extension registry. Each routing
 * query is then forwarded to the contributor matching the transport's type. A query returns null
 * when no contributor is registered for that type, and a ContributionException from a contributor
 * passes to the caller.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;
import com.talnoro.utils.EclipseUtils;
import com.greenhat.vie.comms.proxy.Proxy;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

public class ProxyRoutingRuleFactory {

	private static final Map<String, ProxyRoutingRuleTransportContributor> s_contributors;

	static {

		final IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.ProxyRoutingRuleTransportContributor");

		s_contributors = new HashMap<String, ProxyRoutingRuleTransportContributor>();

		// Extensions whose class cannot be created are logged and skipped, and a later extension
		// with the same transportType replaces an earlier one.
		for (final IConfigurationElement element : extensions) {
			try {
				s_contributors.put(element.getAttribute("transportType"), (ProxyRoutingRuleTransportContributor) element
						.createExecutableExtension("class"));

			} catch (final Throwable t) {
				Logger.getLogger(ProxyRoutingRuleFactory.class.getName()).log(Level.WARNING, "Failed to initialise ProxyRoutingRuleTransportContributor", t);
			}
		}
	}

	public static final Proxy.Condition getRoutingCondition(final Transport transport, final Config subscribeConfig) throws ProxyRoutingRuleTransportContributor.ContributionException {
		// Checking containsKey first means an unknown type returns null instead of dereferencing a
		// missing contributor.
		if (s_contributors.containsKey(transport.getType())) {
			final Proxy.Condition routingCondition = s_contributors.get(transport.getType()).getCondition(transport, subscribeConfig);
			return routingCondition;
		}
		return null;
	}

	public static final Proxy.Activity getRoutingActivity(final Transport transport) throws ProxyRoutingRuleTransportContributor.ContributionException {
		if (s_contributors.containsKey(transport.getType())) {
			final Proxy.Activity activity = s_contributors.get(transport.getType()).getDestination(transport);
			return activity;
		}

		return null;
	}

	public static final Proxy.ProxyType getType(final Transport transport) {
		if (s_contributors.containsKey(transport.getType())) {
			return s_contributors.get(transport.getType()).getType(transport);
		}
		return null;
	}

}
