/*
 * Contract for a pluggable schema source. It names its selector tab, builds the
 * SchemaSelectorPanel for a file type, and supplies the AbstractRegistryDialog used to browse for
 * that schema type.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import java.awt.Component;

public interface ISchemaSelectorExtension  {
	
	/**
	 * The name of this selection tab. This must be a unique name such that no
	 * two selector extensions return the same name.
	 * @return Name of the extension eg: "LDAP"
	 */
	String getSelectorName();
	
	/**
	 * @return The selector component
	 */
	SchemaSelectorPanel getSelectorComponent( String fileType, final Component parent );
	
	/**
	 * Get the dialog for selecting (browsing) the schema file type
	 */
	AbstractRegistryDialog getSchemaSelectDialog(Component owner, String schemaType);

	
}
