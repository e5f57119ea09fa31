package com.talnoro.a3.a3core;

/**
 * Interface that a {@link Transport} may implement if it provides a configurable stub port but the
 * {@link Transport} on a bespoke basis wishes to override the user selected port.
 *
 */
public interface OverridableStubPortProvider extends StubPortProvider {
	/**
	 * Get the original port that the user specified on the virtual stub
	 *
	 * @return the user specified port
	 */
	Port getOriginalPort();
}
