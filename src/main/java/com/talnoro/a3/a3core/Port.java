/*
 * Represents a port that may be a concrete number, a port resolved later, or an invalid
 * specification, all as one abstract type. The static valueOf factories return FixedPort for
 * numbers in 1..65535 and InvalidPort for anything else, keeping the original text.
 */
package com.talnoro.a3.a3core;

import java.util.Locale;

/**
 * Representation of a network port. This class allows code to treat a fixed port numerically and a
 * future port (e.g. targeted ephemeral) as a single type. This is to support
 * capabilities like containerised service virtualisation where we allow the user to chose ip
 * addressable ports but the actual mapped side may be random outside of our control.
 */
public abstract class Port {
	/** The smallest valid IP port number. */
	public static final int IP_PORT_MIN = 1;

	/** The largest valid IP port number. */
	public static final int IP_PORT_MAX = 65535;

	/** The string indicating an ephemeral port. */
	public static final String IP_PORT_EPHEMERAL = "0";

	/**
	 * Enumeration of known valid IP protocol.
	 */
	public enum IpProtocol {
		/** Transmission Control Protocol */
		TCP,
		/** User Datagram Protocol */
		UDP;

		/**
		 * Uses Locale.US so TCP always becomes "tcp", whatever the default locale.
		 */
		public String toExposeString() {
			return name().toLowerCase(Locale.US);
		}
	}

	/**
	 * Utility method for determining the validity of an IP port.
	 *
	 * @param port
	 *            the IP port
	 * @return <code>true</code> if the specified number is within the valid IP port range.
	 */
	public static boolean isValidIpPort(final int port) {
		// Both ends are inclusive: 1 and 65535 pass, 0 and 65536 do not.
		return port >= IP_PORT_MIN && port <= IP_PORT_MAX;
	}

	/**
	 * Constructs a new fixed port using the given int port value, or an invalid port if the
	 * value is outside the valid IP port range.
	 *
	 * @param protocol
	 *            the port's protocol
	 * @param fixedPort
	 *            the integer port number
	 * @return the constructed port
	 */
	public static Port valueOf(final IpProtocol protocol, final int fixedPort) {
		// An out-of-range number keeps its text, so 70000 becomes an InvalidPort holding "70000".
		if (!isValidIpPort(fixedPort)) {
			return new InvalidPort(Integer.toString(fixedPort));
		}

		return new FixedPort(protocol, fixedPort);
	}

	/**
	 * Constructs a new {@link Port} using the given String value.
	 *
	 * @param protocol
	 *            the port's protocol
	 * @param port
	 *            the String port specification
	 * @return the constructed port
	 */
	public static Port valueOf(final IpProtocol protocol, final String port) {
		// "0" is returned as invalid before parsing; parsing would reach the same result, since 0
		// is below IP_PORT_MIN.
		if (IP_PORT_EPHEMERAL.equals(port)) {
			return new InvalidPort(port);
		}

		// Anything Integer.parseInt rejects, including null, " 80" and "80a", becomes an
		// InvalidPort holding the original text, while "+80" parses to 80.
		try {
			final int portAsNumber = Integer.parseInt(port);
			return valueOf(protocol, portAsNumber);
		} catch (final NumberFormatException e) {
			return new InvalidPort(port);
		}
	}

	/**
	 * Only subclasses of the matching kind override these two conversions, so callers test isFixed
	 * or isFuturePort first; otherwise the call throws.
	 */
	public FixedPort toFixedPort() {
		throw new IllegalStateException();
	}

	public FuturePort toFuturePort() {
		throw new IllegalStateException();
	}

	public boolean isFixed() {
		return false;
	}

	public boolean isFuturePort() {
		return false;
	}

	/**
	 * Declared abstract so every subclass must define its own equality and hash together.
	 */
	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();

}
