package com.talnoro.schema.gui.roots;

import javax.swing.JTree;

/**
 * An interface that allows the customization of a root schema preview.
 */
public interface ISchemaRootPreviewCustomizer {
	
	/**
	 * creates the actions and sets the context popup menu for the tree.
	 * @param jtree the tree component to customize
	 */
	void customizer(JTree jtree);
}
