/*
 * Returns a builder whose build method creates a MutlipleRootSelectable from the given
 * collaborators together with the builder itself. The builder's options, such as showConfiguration
 * and previewCustomizer, must therefore be set before build is called.
 */
package com.talnoro.schema.roots;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.roots.AbstractSchemaRootSelectableFactory;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

public class MultipleRootSelectableFactory extends AbstractSchemaRootSelectableFactory {

	@Override
	public ISchemaRootSelectableFactory.Builder createSchemaRootSelectable(
			final SchemaProvider provider,
			final MessageFieldNodeSettings settings,
			final RootsModel model,
			final MRUHistorySource historySource,
			final TagDataStore tagDataStore,
			final TabFactory tabFactory) {
		return new AbstractPreviewSchemaRootSelectable.AbstractBuilder() {
			@Override
			public ISchemaRootSelectable build() {
				// The builder instance is passed along so the created component can read the
				// options that were set on it.
				return new MutlipleRootSelectable(provider, settings, historySource, tagDataStore, model, this, tabFactory);
			}
		};
	}
}
