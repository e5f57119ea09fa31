/*
 * Creates a SchemaRootPreview with no selection provider and no render features, so selections are
 * not published and the plain renderer is used.
 */
package com.talnoro.schema.gui.roots;

import com.talnoro.schema.SchemaProvider;

class SchemaRootPreviewFactory implements ISchemaRootPreviewFactory {

    @Override
    public final ISchemaRootPreview createSchemaRootPreview(SchemaProvider provider, ISchemaRootPreviewCustomizer customizer) {
        return new SchemaRootPreview(provider, customizer);
    }

}
