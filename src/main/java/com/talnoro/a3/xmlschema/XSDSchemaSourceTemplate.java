/*
 * Factory handed out by the plugin for the "xsd.schema.source" extension, tying the XSD source
 * type to its source class, editor panel and descriptive text. The host calls create to build an
 * XSDSchemaSource from stored config and an identity provider, and getSchemaSourcePanel to build
 * the matching editor. getSourceType reports the same XSD_SCHEMA type that the created source
 * returns.
 */
package com.talnoro.a3.xmlschema;

import com.talnoro.a3.a3utils.schema.SchemaSourceLocationRenderer;
import com.talnoro.a3.a3utils.schema.SchemaSourcePanel;
import com.talnoro.a3.a3utils.schema.SchemaSourceTemplate;
import com.talnoro.a3.xml.schema.XMLSchemaSourceConstants;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;

public class XSDSchemaSourceTemplate implements SchemaSourceTemplate {

    @Override
    public SchemaSource create(Config config, IdentityProvider identityProvider) {
        return new XSDSchemaSource(config, identityProvider);
    }

    @Override
    public SchemaType getSourceType() {
        return XMLSchemaSourceConstants.XSD_SCHEMA;
    }

    @Override
    public SchemaSourcePanel getSchemaSourcePanel(TagSupport support,
            MRUHistorySource pathHistorySource, String labelText,
            Component externalModifier, SchemaSourceLocationRenderer renderer) {
        return new XSDSchemaSourcePanel(support, pathHistorySource, labelText, externalModifier, renderer);
    }

    @Override
    public String getSchemaDescription() {
        return "Reference an XSD based schema, making it available for use in Sample Test Workbench";
    }

    @Override
    public String getShortSelfDescribingString(Config schemaConfig) {
        // Delegates to the shared utility, so XSD sources are summarised the same way as other
        // schema sources that use it.
        return SchemaUtils.getShortSelfDescribingString(schemaConfig);
    }
}
