/*
 * Holds the key names used when a message is stored in a Config, and stamps the stored format
 * version.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.config.Config;

public class MessageConfig {

	public static final String VERSION_NUMBER = "1.1";
	public static final String VERSION = "_version";
	public static final String TRANSPORT = "transport";
	public static final String FORMATTER = "formatter";
	public static final String NAME = "name";
	public static final String VALUE = "value";

	public static final String A3_MESSAGE_NODE = "a3Message";
	public static final String BODY_MESSAGE = "bodyMessage";
	public static final String HEADER_MESSAGE = "headerMessage";

	public static final String PUBLISER_PROPERTIES = "PublisherProperties";
	public static final String SUBSCRIBER_PROPERTIES = "SubscriberProperties";

	public static final String DESCRIPTION = "msgDescription";
	public static final String NOTES = "msgNotes";
	public static final String OWNER = "msgOwner";



	/**
	 * Writes VERSION_NUMBER under the VERSION key of the given config; a null config fails on the
	 * call.
	 */
	public static void populateVersionNumber(final Config config) {
		config.set(VERSION, VERSION_NUMBER);
	}
}
