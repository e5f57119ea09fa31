/*
 * Schema source panel for .NET object schemas that limits the file chooser to
 * DotNetObjectSchemaSource.EXTENSIONS. It passes null as the last superclass argument, the slot
 * that DTDSchemaSourcePanel fills with a custom renderer.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.a3utils.schema.SchemaSourcePanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.util.List;

public class DotNetObjectSchemaSourcePanel extends SchemaSourcePanel {

	public DotNetObjectSchemaSourcePanel(TagSupport ts,
			MRUHistorySource source, String identityLabelTextID,
			Component identityEditingComponent) {

		super(ts, source, identityLabelTextID, identityEditingComponent, null);
	}

    @Override
	protected List<String> getChooserExtensions() {
		return DotNetObjectSchemaSource.EXTENSIONS;
	}

}
