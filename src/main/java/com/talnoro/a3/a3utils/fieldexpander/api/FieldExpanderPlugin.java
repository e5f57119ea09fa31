/*
 * Registration record for a field expander plugin: plugin ID, factory, schema type and an optional
 * preview factory ID, all fixed at construction.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.schema.SchemaType;

public class FieldExpanderPlugin
{
    /**
     * The class object itself serves as the extension point identifier.
     */
    public static final Class< FieldExpanderPlugin > EXTENSION_POINT_ID = FieldExpanderPlugin.class;
    
    private final String             m_pluginID;
    private final String             m_previewFactoryID;
	private final SchemaType         m_schemaType;
    private final IFieldExpanderFactory m_factory;

    public FieldExpanderPlugin( String pluginID, IFieldExpanderFactory factory, SchemaType schemaType )
    {
    	// This form leaves the preview factory ID null.
    	this( pluginID, factory, schemaType, null );
    }

    public FieldExpanderPlugin( String pluginID, IFieldExpanderFactory factory, SchemaType schemaType, String previewFactoryID )
    {
        m_pluginID = pluginID;
        m_factory  = factory;
        m_previewFactoryID = previewFactoryID;
        m_schemaType = schemaType;
    }

    public String getPluginID()
    {
        return m_pluginID;
    }

    public IFieldExpanderFactory getFactory()
    {
        return m_factory;
    }

    public String getPreviewFactoryID()
    {
    	return m_previewFactoryID;
    }

    public SchemaType getSchemaType()
	{
		return m_schemaType;
	}
}
