/*
 * Builds DefaultSchemaRootSelectable instances in two steps. The create method only captures its
 * arguments in a builder. The caller may then set builder options and calls build to make the
 * component.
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

public class DefaultSchemaRootSelectableFactory extends AbstractSchemaRootSelectableFactory {

	public DefaultSchemaRootSelectableFactory() {
	}

	@Override
	public ISchemaRootSelectableFactory.Builder createSchemaRootSelectable(
			final SchemaProvider provider, final MessageFieldNodeSettings settings,
			final Schema schema, final MRUHistorySource historySource, final TagDataStore store,
			final TabFactory tabFactory) {
		
		// The anonymous builder keeps the final parameters. Options such as showConfiguration and
		// previewCustomizer must be set before build, because the constructor copies them at that
		// moment.
		return new AbstractPreviewSchemaRootSelectable.AbstractBuilder() {

			@Override
			public ISchemaRootSelectable build() {
				// Passing this builder lets the new component copy its showConfiguration flag and
				// customizer. Each call to build creates a fresh component.
				return new DefaultSchemaRootSelectable(provider, settings, historySource, store, schema, this, tabFactory);
			}
		};
	}

}
