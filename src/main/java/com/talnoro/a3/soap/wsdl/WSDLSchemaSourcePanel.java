/*
 * Schema source panel for WSDL files: it passes the WSDL file extension filter and the WSDL schema
 * display name to the base panel. When a schema selector is needed, it asks its
 * WSDLSchemaSourceTemplate to build one, so the selector gets the template's selector extension.
 */
package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.schema.schemaCollection.gui.uriSelector.SchemaSelector;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.util.List;

public class WSDLSchemaSourcePanel extends SchemaSourcePanel {
    private final WSDLSchemaSourceTemplate schemaSourceFactory;
    
    public WSDLSchemaSourcePanel(TagSupport tagSupport, MRUHistorySource mruSource, String identityLabel, Component identityEditingComponent, SchemaSourceLocationRenderer renderer, WSDLSchemaSourceTemplate schemaSourceFactory, ProxyExtension.ProxySettingsPanel proxyPanel) {
        super(tagSupport, mruSource, identityLabel, identityEditingComponent, renderer, WSDLSchemaSource.WSDL_EXTENSION_FILTER, WSDLSchemaSource.WSDL_SCHEMA.getDisplayName(), proxyPanel);
        this.schemaSourceFactory = schemaSourceFactory;
    }

    @Override
    protected SchemaSelector createSchemaSelector(Config ps, List<String> filterFileExtensions) {
        return schemaSourceFactory.createSchemaSelector(getEditorComponent(), ps, getTagSupport(), getMruSource(), getIdentityLabel(), getIdentityEditingComponent(), getProxyPanel());
    }
}
