/*
 * Provides a schema source panel whose file chooser offers only "jar" files, passing the tag
 * support, history source, tip tag and button component to the shared panel with null as the final
 * argument.
 */
package com.talnoro.a3.javaobject;

import com.talnoro.a3.a3utils.schema.SchemaSourcePanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

public class JavaObjectSchemaSourcePanel extends SchemaSourcePanel {

    public JavaObjectSchemaSourcePanel(TagSupport ts, MRUHistorySource source, String tipTag, Component buttonComponent) {
        super(ts, source, tipTag, buttonComponent, null);
    }

    @Override
    protected List<String> getChooserExtensions() {
        return Collections.singletonList("jar");
    }

}
