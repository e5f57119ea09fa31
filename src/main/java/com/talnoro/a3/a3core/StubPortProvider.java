package com.talnoro.a3.a3core;

/**
 * Allows the retrieval of the port to be used for a virtual service (stub). How
 * the user selected the port is arbitrary to the usage of this provider.
 */
public interface StubPortProvider {
	/**
	 * Get the port to use.
	 *
	 * @return the desired stub port
	 */
	Port getDesiredStubPort();
}
