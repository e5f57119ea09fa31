/*
 * Schema source panel for XSD locations: it passes every construction argument to the shared panel
 * and narrows its file chooser to the xsd extension.
 */
package com.talnoro.a3.xmlschema;

import com.talnoro.a3.a3utils.schema.SchemaSourceLocationRenderer;
import com.talnoro.a3.a3utils.schema.SchemaSourcePanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

public class XSDSchemaSourcePanel extends SchemaSourcePanel {

    public XSDSchemaSourcePanel(
            final TagSupport support,
            final MRUHistorySource pathHistorySource,
            final String labelText,
            final Component externalModifier,
            final SchemaSourceLocationRenderer renderer) {
        super(support, pathHistorySource, labelText, externalModifier, renderer);
    }

    @Override
    protected List<String> getChooserExtensions() {
        // The single extension comes from XSDSchemaSource, so the chooser and the source class
        // share one constant.
        return Collections.singletonList(XSDSchemaSource.XSD_EXTENSION);
    }
}
