/*
 * Declares a factory that, besides creating previews through the inherited method, starts building
 * a root selectable from a schema provider, node settings, roots model, history source, tag store
 * and tab factory.
 */
package com.talnoro.schema.gui.roots;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.RootsModel;
import com.talnoro.schema.roots.TabFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * An interface to allow an {@link ISchemaRootSelectable} to be created
 * using a factory.
 */
public interface ISchemaRootSelectableFactory extends ISchemaRootPreviewFactory {

	/**
	 * Returns a builder rather than the selectable, so optional settings can be applied before
	 * build().
	 */
	Builder createSchemaRootSelectable(SchemaProvider schemaProperties, MessageFieldNodeSettings settings, RootsModel rootsModel, MRUHistorySource mruHistory, TagDataStore tagStore, TabFactory tabFactory);
	
	/**
	 * Each setter returns a Builder, so calls chain and end with build().
	 */
	interface Builder {
		
		public Builder showConfiguration(boolean isConfigurationVisible);
		
		public Builder previewCustomizer(ISchemaRootPreviewCustomizer previewCustomizer);
		
		public ISchemaRootSelectable build();
	}
}
