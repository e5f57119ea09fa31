package com.talnoro.schema.gui.roots;

import com.talnoro.schema.SchemaProperties;

import javax.swing.JComponent;

/**
 * An {@link ISchemaRootSelectable} provides a preference sources and a mechanism for
 * previewing a schema through a root path.
 */
public interface ISchemaRootSelectable {

	//	--------------------------------------------------
	
	String getSelectedRoot();
						
	/**
	 * Root names may be delimiter-separated paths, matching the schema's root delimiter.
	 */
	void setSelectedRoot(String root);

	boolean isRootSelected();

	SchemaProperties getSchemaProperties();

	void setSchemaProperties(final SchemaProperties schemaProperties);
	
	//	--------------------------------------------------
	
	/**
	 * Get the user interface component that allows selection of a schema and
	 * using it.
	 * 
	 * @return The user interface associated with the {@link ISchemaRootSelectable}.
	 */
	JComponent getComponent();

	/**
	 * Forces the onPreferenceSourceSelected method to be called.
	 * This is so that we can show / use the preferences immediately in the
	 * absence of another event
	 */
	void forcePreferenceSelection();

	
}
