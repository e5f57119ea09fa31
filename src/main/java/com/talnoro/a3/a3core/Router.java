/*
 * Base router for a proxy routing rule whose start, stop and subscribe-config hooks do nothing by
 * default, so subclasses override only the steps they need.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

/**
 * Base class for the actual routing implementation of a proxy routing rule.
 */
public class Router {
	public static class RoutingException extends Exception {
		public RoutingException(final String msg) {
			super(msg);
		}

		public RoutingException(final String msg, final Throwable cause) {
			super(msg, cause);
		}
	}

	/**
	 * Start the router
	 *
	 * @throws RoutingException
	 */
	public void start() throws RoutingException {
	}


	/**
	 * Stop the router
	 *
	 * @throws RoutingException
	 */
	public void stop() throws RoutingException {
	}

	/**
	 * The default returns the given config itself, unchanged.
	 */
	public Config modifySubscribeConfig(final Config subscribeConfig) {
		// By default do nothing
		return subscribeConfig;
	}
}
