package com.talnoro.schema.gui.roots;

import com.talnoro.schema.roots.RootsModel;

import java.awt.Component;
import java.util.regex.Pattern;

/**
 * Dialog for browsing through the schema in order to select a root,
 * preselecting the current root if one is given.
 */
public class DefaultRootSelectionDialog extends RootSelectionDialog {
	
	public DefaultRootSelectionDialog(final Component parent, final String currentRoot, final RootsModel model, final String title, final String description, final String rootName) {
		super(title, description, rootName, parent, currentRoot, model);
		buildPanel();		
		generateTreeModel();	
		
		// deactivate the OK button until a node is chosen which has
		// userObjects set. Done after the tree model is generated, otherwise
		// it would show that the tree selection had changed before the tree is
		// generated, which will enable it.....
		updateOkButton(false);
		
		if (currentRoot!=null) {
			
			// A null delimiter means the root is a single path token.
			String rootDelimiter = model.getSchema().getRoots().getRootDelimiter();
			
			String[] tokens;
			if (rootDelimiter != null) {
				tokens = currentRoot.split(Pattern.quote(rootDelimiter));
			} else {
				tokens = new String[] { currentRoot };
			}

			// start on the root node of the tree, and try to find the selected path
			RootSelectionNode root = (RootSelectionNode) getJtRoots().getModel().getRoot(); 
			// Walks the tree token by token; if no matching path exists nothing is selected and OK
			// stays disabled.
			recursivelyMakeSelection(root, tokens, 0);
		}
		
		pack();		
	}
	
}
