/*
 * A placeholder for a port whose number is settled later. It holds a name, a protocol and a
 * preferred number, and toFixedPort picks the nearest free number at or above the preferred one,
 * falling back to numbers below it. Equality and hashing use only the name and preferred number.
 */
package com.talnoro.a3.a3core;

import java.util.Set;

/**
 * Represents a configured but unknown fixed port that may differ after the editable resource is made live at runtime.
 *
 */
public class FuturePort extends Port {
	
	private final String name;
	private final int preferredPort;
	private final IpProtocol protocol;
	
	public FuturePort(IpProtocol protocol, int preferredPort, String name) {
		this.name = name;
		this.preferredPort = preferredPort;
		this.protocol = protocol;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public boolean isFuturePort() {
		return true;
	}
	
	/**
	 * The upward search runs from max(1, preferredPort) to 65535, then the downward search runs
	 * from preferredPort-1 to 1. Example: preferred 8080 with 8080 and 8081 reserved gives 8082;
	 * with every number from 8080 to 65535 reserved it gives 8079. It throws only when all of 1 to
	 * 65535 are reserved.
	 */
	public FixedPort toFixedPort(Set<Integer> reserved) {
		// try preferredPort upwards...
		for(int i = Math.max(IP_PORT_MIN, preferredPort); i <= IP_PORT_MAX; ++i) {
			if (!reserved.contains(i)) {
				return new NamedFixedPort(protocol, i, name);
			}
		}
		// try preferredPort downwards...
		for(int i = preferredPort - 1; i >= IP_PORT_MIN; --i) {
			if (!reserved.contains(i)) {
				return new NamedFixedPort(protocol, i, name);
			}
		}
		
		throw new IllegalStateException();
	}

	/**
	 * The protocol is left out here and in equals, so two future ports that differ only in
	 * protocol are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (name == null ? 0 : name.hashCode());
		result = prime * result + preferredPort;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final FuturePort other = (FuturePort) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (preferredPort != other.preferredPort) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "FuturePort [name=" + name + ", preferredPort=" + preferredPort + "]";
	}

	@Override
	public FuturePort toFuturePort() {
		return this;
	}
}
