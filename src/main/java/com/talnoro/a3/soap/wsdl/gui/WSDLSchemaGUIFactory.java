/*
 * Supplies the GUI root selector for WSDL schemas. createSchemaRootSelectable returns a builder,
 * and the builder's build() picks either a WSDL-specific root selection or the default one.
 */
package com.talnoro.a3.soap.wsdl.gui;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.gui.roots.AbstractSchemaRootSelectableFactory;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.AbstractPreviewSchemaRootSelectable;
import com.talnoro.schema.roots.DefaultSchemaRootSelectable;
import com.talnoro.schema.roots.RootsModel;
import com.talnoro.schema.roots.TabFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * This class is based on AbstractSchemaRootSelectableFactory. The builder returned by
 * {@link #createSchemaRootSelectable(SchemaProvider, MessageFieldNodeSettings, RootsModel, MRUHistorySource, TagDataStore, TabFactory) }
 * supplies a WSDLRootSelection when the schema has a meta type, and a DefaultSchemaRootSelectable otherwise.
 */
public class WSDLSchemaGUIFactory extends AbstractSchemaRootSelectableFactory {

    public WSDLSchemaGUIFactory(SchemaType wsdlSchema) {
        super(wsdlSchema);
    }

    @Override
    public ISchemaRootSelectableFactory.Builder createSchemaRootSelectable(final SchemaProvider provider, final MessageFieldNodeSettings settings,
                                              final RootsModel model, final MRUHistorySource historySource, final TagDataStore store, final TabFactory tabFactory) {

        // The anonymous builder captures the call's arguments. Nothing is constructed until
        // build() runs, and the builder passes itself into whichever selectable it creates.
        return new AbstractPreviewSchemaRootSelectable.AbstractBuilder() {
            @Override
            public ISchemaRootSelectable build() {
                // The meta type is read from the model's schema at build time, not when this
                // factory method is called. A schema placed in the model afterwards still decides
                // the choice.
                String metaInfo = model.getSchema().getMetaType();
                // Only a null meta type falls back to the default selectable; any non-null value
                // selects WSDLRootSelection.
                if(metaInfo == null) {
                    return new DefaultSchemaRootSelectable(provider, settings, historySource, store, model, this, tabFactory);
                }
                return new WSDLRootSelection(provider, settings, historySource, store, model, this, tabFactory);
            }
        };
    }

}
