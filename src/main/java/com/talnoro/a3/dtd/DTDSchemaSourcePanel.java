/*
 * Schema source panel for DTD files. It passes every constructor argument unchanged to
 * SchemaSourcePanel and limits the file chooser to the single extension "dtd".
 */
package com.talnoro.a3.dtd;

import com.talnoro.a3.a3utils.schema.SchemaSourceLocationRenderer;
import com.talnoro.a3.a3utils.schema.SchemaSourcePanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

public class DTDSchemaSourcePanel extends SchemaSourcePanel
{
    public DTDSchemaSourcePanel( TagSupport ts, MRUHistorySource source, String identityLabelTextID,
                                 Component identityEditingComponent,
                                 SchemaSourceLocationRenderer customRenderer )
    {
        super( ts, source, identityLabelTextID, identityEditingComponent, customRenderer );
    }

    @Override
    protected List<String> getChooserExtensions()
    {
        // The returned list is immutable and holds exactly one entry, DTD_EXTENSION, so callers
        // cannot add further extensions to it.
        return Collections.singletonList( DTDSchemaSource.DTD_EXTENSION );
    }
}
