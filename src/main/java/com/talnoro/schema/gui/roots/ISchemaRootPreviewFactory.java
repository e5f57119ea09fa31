package com.talnoro.schema.gui.roots;

import com.talnoro.schema.SchemaProvider;

/**
 * An interface to allow an {@link ISchemaRootPreview} to be created
 * using a factory.
 */
interface ISchemaRootPreviewFactory {

	/**
	 * Create and return an {@link ISchemaRootPreview} based on the {@link SchemaProvider}
	 * provided.
	 * @param schemaProperties
	 *        provider of the schema to show in the preview
	 * @param customizer 
	 * 		  a callback for adding any new preview actions 
	 * @return
	 *        The new preview panel
	 */
	ISchemaRootPreview createSchemaRootPreview(SchemaProvider schemaProperties, ISchemaRootPreviewCustomizer customizer);
}
