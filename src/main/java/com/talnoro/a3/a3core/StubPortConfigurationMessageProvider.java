package com.talnoro.a3.a3core;

/**
 * Provides an additional message to be displayed when
 * creating a new virtual stub. As with all UI elements the message is
 * to be ensured to be translatable and meaningful to the user.
 */
public interface StubPortConfigurationMessageProvider {
	/**
	 * The message to be displayed in addition to any default communication.
	 *
	 * @return the message
	 */
	String getStubPortConfigurationMessage();
}
