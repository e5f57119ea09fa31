/*
 * Factory that registers the .NET object schema source type with its exe, dll and cab extensions
 * and creates DotNetObjectSchemaSource instances from a Config.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.factory.swing.ExternalSchemaSourceFactory;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;

public class DotNetObjectSchemaSourceTemplate extends ExternalSchemaSourceFactory {

	public DotNetObjectSchemaSourceTemplate() {
		super(DotNetObjectSchemaSource.TYPE, DotNetObjectSchemaSource.EXTENSIONS);
	}

	/**
	 * The identity provider and proxy definition are ignored; only the config reaches the new
	 * source.
	 */
	@Override
	public SchemaSource create(Config config, IdentityProvider idProvider, ProxyExtension.ProxyDefinition proxyDefinition) {
		return new DotNetObjectSchemaSource(config);
	}

	@Override
	public SchemaSourcePanel getSchemaSourcePanel(TagSupport ts, MRUHistorySource rec, String labelId,
			Component idTab, SchemaSourceLocationRenderer renderer, ProxyExtension.ProxySettingsPanel proxyPanel) {
		// The supplied proxy settings panel is dropped, and null is passed to the superclass in
		// its place.
		return super.getSchemaSourcePanel(ts, rec, labelId, idTab, renderer, null);
	}


}
