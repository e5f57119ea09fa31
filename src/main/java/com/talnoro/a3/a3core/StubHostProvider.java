package com.talnoro.a3.a3core;

/**
 * Allows the retrieval of the host for a virtual service (stub).
 *
 */
public interface StubHostProvider {
	/**
	 * Gets the resolved hostname for the stub/service
	 *
	 * @return the hostname
	 */
	String getHost();
}
