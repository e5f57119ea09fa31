package com.talnoro.a3.plugins;

/**
 * This class represents the base class of all service identifiers.
 * All services are available via this class.
 *
 * @param <T> the service type
 */
public abstract class ServiceReference<T> extends A3Extension {
	ServiceReference(final Class<T> definition, String uniqueID) {
		super(definition, uniqueID);
	}

	public abstract T getService();
}
