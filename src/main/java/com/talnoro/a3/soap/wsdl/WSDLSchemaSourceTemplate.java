/*
 * Factory that ties the WSDL schema type to its source and editing UI. create builds a
 * WSDLSchemaSource from configuration, identity and proxy settings. getSchemaSourcePanel gives a
 * WSDLSchemaSourcePanel a reference back to this factory, and the panel later calls
 * createSchemaSelector on it, so the selector extension stored here reaches every selector the
 * panel opens.
 */
package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.AnalyseSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.factory.swing.AbstractSchemaSourceFactory;
import com.talnoro.schema.factory.swing.AnalyseSchemaSourceFactory;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.schema.schemaCollection.gui.uriSelector.ISchemaSelectorExtension;
import com.talnoro.schema.schemaCollection.gui.uriSelector.SchemaSelector;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;

public class WSDLSchemaSourceTemplate extends AbstractSchemaSourceFactory implements AnalyseSchemaSourceFactory {
    /**
     * Takes its text from the message bundle, so it follows the active locale.
     */
    public static final String SCHEMA_DESCRIPTION = GHMessages.WSDLSchemaSourceTemplate_refWsdlFile;

    /**
     * May be null; the no-argument constructor leaves it null, and selectors then get null as
     * their extension.
     */
    private final ISchemaSelectorExtension schemaSelectorExtension;

    public WSDLSchemaSourceTemplate() {
        this(null);
    }

    public WSDLSchemaSourceTemplate(ISchemaSelectorExtension schemaSelectorExtension) {
        this.schemaSelectorExtension = schemaSelectorExtension;
    }

    @Override
    public AnalyseSchemaSource create(Config config, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition) {
        return new WSDLSchemaSource(config, identityProvider, proxyDefinition);
    }

    @Override
    public SchemaType getSchemaType() {
        // The same schema type constant that WSDLSchemaSource exposes, so the factory and the
        // sources it creates report one type.
        return WSDLSchemaSource.WSDL_SCHEMA;
    }

    @Override
    public SchemaSourcePanel getSchemaSourcePanel(TagSupport tagSupport, MRUHistorySource mruSource, String identityLabel, Component identityEditingComponent, SchemaSourceLocationRenderer renderer, ProxyExtension.ProxySettingsPanel proxyPanel) {
        // Passes this factory so the panel's selector requests come back to createSchemaSelector
        // below.
        return new WSDLSchemaSourcePanel(tagSupport, mruSource, identityLabel, identityEditingComponent, renderer, this, proxyPanel);
    }

    public SchemaSelector createSchemaSelector(Component parentComponent, Config ps, TagSupport tagSupport, MRUHistorySource mruSource, String identityLabel, Component identityEditingComponent, ProxyExtension.ProxySettingsPanel proxyPanel) {
        // Uses the WSDL extension filter and display name, the same ones the panel gives its base
        // class, so the file chooser and the panel describe the same kind of file.
        return new SchemaSelector(parentComponent, ps, tagSupport, WSDLSchemaSource.WSDL_EXTENSION_FILTER, mruSource, schemaSelectorExtension, identityLabel, identityEditingComponent, WSDLSchemaSource.WSDL_SCHEMA.getDisplayName(), proxyPanel);
    }
}
