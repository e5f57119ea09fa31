/*
 * Works like the default factory, but build creates a MutlipleRootSelectable. The create method
 * only captures the provider, settings, schema, history source, store and tab factory in a
 * builder. That builder's options are then passed along when build is called.
 */
package com.talnoro.a3.a3utils.schema.roots;

import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.roots.AbstractSchemaRootSelectableFactory;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * Factory for creating a component for selecting multiple roots.
 */
public class MultipleRootSelectableFactory extends AbstractSchemaRootSelectableFactory {

	public MultipleRootSelectableFactory() {
	}

	@Override
	public ISchemaRootSelectableFactory.Builder createSchemaRootSelectable(
			final SchemaProvider provider, final MessageFieldNodeSettings settings,
			final Schema schema, final MRUHistorySource historySource, final TagDataStore store,
			final TabFactory tabFactory) {
		
		// The returned builder starts with showConfiguration false and no customizer. It keeps
		// these until the caller changes them through the builder methods.
		return new AbstractPreviewSchemaRootSelectable.AbstractBuilder() {

			@Override
			public ISchemaRootSelectable build() {
				// The builder itself is passed as the constructor argument, so the component gets
				// whatever options were set on it before this call. A new component is created on
				// each call.
				return new MutlipleRootSelectable(provider, settings, historySource, store, schema, this, tabFactory);
			}
		};
	}

}
