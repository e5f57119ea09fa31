/*
 * Lets a transport add to a proxy routing rule that sends or receives over it. Subclasses must
 * supply the routing condition and the proxy listener type. The subscribe-config rewrite, the
 * response activity and the self-managed flag have pass-through defaults: the unchanged config,
 * null and false. Subclasses override whichever of these they need.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.greenhat.vie.comms.proxy.Proxy;

/**
 * Allows a {@link Transport} to augment a proxy routing rule that uses
 * that {@link Transport} (either as receiver or sender).
 */
public abstract class ProxyRoutingRuleTransportContributor {

	/**
	 * Signifies an error occurred when calling one of the operations of a
	 * {@link ProxyRoutingRuleTransportContributor}.
	 */
	public static class ContributionException extends Exception {
		public ContributionException(final String msg) {
			super(msg);
		}

		public ContributionException(final String msg, final Throwable cause) {
			super(msg, cause);
		}
	}

	/**
	 * Retrieve a {@link Proxy.Condition} that will be activated in the case that the
	 * routing should occur based on some property of the {@link Transport}.
	 * <p>
	 * A <code>null</code> value should be returned if no condition is required.
	 */
	public abstract Proxy.Condition getCondition(Transport transport, Config buildConfig) throws ContributionException;

	/**
	 * Returns true if the implementation will manage creating/joining
	 * broadcasters in the server itself.
	 */
	public boolean isSelfManaged() {
		return false;
	}

	/**
	 * The default returns the given config instance itself and ignores the transport.
	 */
	public Config createModifiedSubscribeConfig(final Config subscribeConfig, final Transport t) {
		// By default do nothing
		return subscribeConfig;
	}

	/**
	 * Provide an activity to use to accept responses from a "target"
	 * service.
	 * <p>
	 * Implementations are not required to override this method; by default
	 * <code>null</code> is returned. An override may throw a
	 * {@link ContributionException} with a suitable message.
	 */
	public ActivityContributionResult getActivity(final Transport transport) throws ContributionException {
		return null;
	}

	/**
	 * The type of the proxy listener to add for the activity returned by
	 * {@link #getActivity(Transport)}.
	 */
	public abstract Proxy.ProxyType getType(Transport transport);
}
