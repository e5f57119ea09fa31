/*
 * Declares what each kind of schema source factory must provide: building a source from saved
 * config with identity and proxy settings, naming its schema type, supplying a Swing panel to pick
 * a location, and giving a short display label for a config. AbstractSchemaSourceFactory supplies
 * defaults for the panel and label, and ExternalSchemaSourceFactory fixes the type and builds a
 * real panel.
 */
package com.talnoro.schema.factory.swing;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;

/**
 * An extension point defining the management of {@link SchemaSource}s.
 */
public interface SchemaSourceFactory {
	/**
	 * Creates an schema source instance from information within the config element.
	 *
	 * @param config
	 *            of an {@link Config}
	 * @param identityProvider
	 *            the client should refer to {@link IdentityProvider} to learn how to use
	 *            {@link Identity}
	 * @param proxyDefinition
	 *            the proxy mappings for the associated value sources
	 * @return The schema source.
	 */
	SchemaSource create(Config config, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition);

	/**
	 * @return The schema type that uses this schema source factory.
	 */
	SchemaType getSchemaType();

	/**
	 * A panel that can be used to find the external schema.
	 *
	 * @param tagSupport
	 *            the component representing this source schema is within some content for which
	 *            this method is invoked
	 * @return The panel.
	 */
	SchemaSourcePanel getSchemaSourcePanel(TagSupport tagSupport, MRUHistorySource urlHistorySource, String identityChooserLabel, Component identityChooserComponent, SchemaSourceLocationRenderer locationRenderer, ProxyExtension.ProxySettingsPanel proxyPanel);
	
	/**
	 * Produces a short label for a source from its config; the abstract implementation accepts
	 * null and then returns an unrecognised-location message.
	 */
	String getShortSelfDescribingString(Config config);
	
}
