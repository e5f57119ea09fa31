/*
 * Fixes a factory's schema type and accepted file extensions at construction. It uses them to
 * build a SchemaSourcePanel, titled with the type's display name, in place of the inherited null
 * panel.
 */
package com.talnoro.schema.factory.swing;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.util.Collection;

/**
 * A schema source that defines all required infrastructure for an external schema source. These
 * schemas are most often produced by additional plugins contributed to the IDE, independent of the
 * main Designer core.
 *
 */
public abstract class ExternalSchemaSourceFactory extends AbstractSchemaSourceFactory {
	private final SchemaType schemaType;
	private final Collection<String> extensions;

	public ExternalSchemaSourceFactory(SchemaType schemaType, Collection<String> extensions) {
		this.schemaType = schemaType;
		this.extensions = extensions;
	}

	/**
	 * Final so the type given at construction is always what this factory reports.
	 */
	@Override
	public final SchemaType getSchemaType() {
		return this.schemaType;
	}
	
	@Override
	public SchemaSourcePanel getSchemaSourcePanel(TagSupport ts,
			MRUHistorySource urlHistorySource,
			String identityChooserLabel, Component identityChooserComponent, SchemaSourceLocationRenderer locationRenderer, ProxyExtension.ProxySettingsPanel proxyPanel) {
		// Each call builds a new panel; the caller's arguments are forwarded, and only the
		// extensions and display name come from this factory.
		return new SchemaSourcePanel(ts, urlHistorySource, identityChooserLabel, identityChooserComponent, locationRenderer, this.extensions, this.schemaType.getDisplayName(),proxyPanel);
	}
}
