package com.talnoro.a3.a3utils.schema;

import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;

/**
 * Describes one kind of schema source: how to create it, describe it and edit it.
 */
public interface SchemaSourceTemplate {
    
    public String EXTENSION_POINT_ID = "com.talnoro.a3.a3utils.schema.SchemaSourceTemplate";
    public String SCHEMA_SOURCE_CONFIG = "schemaSourceConfig";
    
    /**
     * The type of schema source this class uses.
     */
    SchemaType getSourceType();
    /**
     * A description of this kind of schema source.
     */
	String getSchemaDescription();
	
	/**
	 * A short name describing the schema source described by the given config.
	 */
	String getShortSelfDescribingString(Config schemaSourceConfig);
        
    /**
     * Builds a schema source from the config written by the panel's saveState.
     */
    SchemaSource create(Config schemaSourceConfig, IdentityProvider identityProvider);
    /**
     * Create a GUI pane for this type of schema source.
     */
    SchemaSourcePanel getSchemaSourcePanel(TagSupport tagSupport, MRUHistorySource source,
    		String identityLabel, Component identityEditComponent, SchemaSourceLocationRenderer renderer);
    
}
