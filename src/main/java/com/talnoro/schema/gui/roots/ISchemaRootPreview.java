package com.talnoro.schema.gui.roots;

import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import javax.swing.JComponent;

/**
 * Allows the preview of a schema tree structure.
 */
public interface ISchemaRootPreview {

	/**
	 * This method initializes the previewer and customizes it 
	 * (add any needed preview actions) 
	 * 
	 * The preview then used by i.e. an {@link ISchemaRootSelectable} to show
	 * the tree structure that the root filter list would filter 
	 * 
	 * @param properties  the schema to preview
	 * @param currentRootValue  the current root
	 * @param set the node settings for any attribute prefix
	 */
	void showPreview(Schema properties, String currentRootValue, MessageFieldNodeSettings set);

	/**
	 * 
	 * @return the component on which the preview panel is embedded
	 */
	JComponent getComponent();
	
}
