/*
 * Factory for Java Object schema sources, given the schema type and the jar, war and zip
 * extensions. Each create call builds a new JavaObjectSchemaSource from the config alone, leaving
 * the identity provider and proxy definition unused. The source panel is built by the superclass
 * with null given in place of the caller's proxy settings panel, while the other arguments pass
 * through unchanged.
 */
package com.talnoro.a3.javaobject;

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

public class JavaObjectSchemaSourceTemplate extends ExternalSchemaSourceFactory {

    public JavaObjectSchemaSourceTemplate() {
        super(JavaObjectSchemaSource.JAVA_OBJECT_SCHEMA, JavaObjectSchemaSource.RESOURCE_EXTENSIONS);
    }

    @Override
    public SchemaSource create(final Config definition, final IdentityProvider identityProvider, final ProxyExtension.ProxyDefinition proxyDefinition) {
        return new JavaObjectSchemaSource(definition);
    }

    @Override
    public SchemaSourcePanel getSchemaSourcePanel(final TagSupport ts, final MRUHistorySource mruHistorySource, final String resourceLabel, final Component resourceEditingComponent,
            final SchemaSourceLocationRenderer locationRenderer, final ProxyExtension.ProxySettingsPanel proxySettings) {

        return super.getSchemaSourcePanel( ts, mruHistorySource, resourceLabel, resourceEditingComponent, locationRenderer, null);
    }

}
