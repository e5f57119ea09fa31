/*
 * A concrete root selector that adds only its type name "default" to the base class, which
 * supplies the roots combo box and the preview panel. It builds its panel at the end of its own
 * constructor.
 */
package com.talnoro.a3.a3utils.schema.roots;

import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * A schema root selectable that provides just the roots combo and the message
 * preview panel.
 */
public final class DefaultSchemaRootSelectable extends AbstractPreviewSchemaRootSelectable {

	/**
	 * getSelectableType returns this value.
	 */
	public static final String TYPE = "default";

	public DefaultSchemaRootSelectable(SchemaProvider schemaProvider,
			MessageFieldNodeSettings settings, MRUHistorySource historySource, TagDataStore store,
			Schema schema, AbstractPreviewSchemaRootSelectable.AbstractBuilder builder, TabFactory tabFactory) {
		super(schemaProvider, settings, historySource, store, schema, builder, tabFactory);

		// Runs only after super has stored the schema, the provider, the settings and the tab
		// factory. buildPanel reads all of them while it creates the combo box and the preview.
		buildPanel();
	}

	@Override
	public String getSelectableType() {
		return TYPE;
	}



}
