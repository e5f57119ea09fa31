/*
 * A concrete root selector whose constructor calls buildPanel right after the base constructor has
 * stored its collaborators, so the component is fully built once it is constructed.
 */
package com.talnoro.schema.roots;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

public final class DefaultSchemaRootSelectable extends AbstractPreviewSchemaRootSelectable {

	public DefaultSchemaRootSelectable(SchemaProvider schemaProvider, 
			MessageFieldNodeSettings settings, 
			MRUHistorySource historySource, 
			TagDataStore td,
			RootsModel model, 
			AbstractPreviewSchemaRootSelectable.AbstractBuilder builder,
			TabFactory tabFactory) {
		super(schemaProvider, settings, historySource, td, model, builder, tabFactory);
		buildPanel();
	}
}
