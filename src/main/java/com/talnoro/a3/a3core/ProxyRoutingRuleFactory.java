/*
 * Defines the factory that builds a Router for a proxy routing rule from a protocol log, build
 * config, source and target transports and an id, reporting failure through the nested
 * FactoryException.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.ibm.rational.rit.spi.common.util.Log;

/**
 * Creates the {@link Router} for a proxy routing rule.
 */
public interface ProxyRoutingRuleFactory {
	public static class FactoryException extends Exception {
		private static final long	serialVersionUID= 1L;

		public FactoryException(final String msg) {
			super(msg);
		}
	}

	Router create(Log protocolLog, Config buildPath, Transport sourceTransport, Transport targetTransport, String id) throws FactoryException;
}
