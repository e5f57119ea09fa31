/*
 * Declares what a node-showing component exposes: its tag store, selected node, editing state, and
 * callbacks for node updates and for opening an action editor.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;

public interface NodeReferenceComponent {

	TagDataStore getTagDataStore();
	
	MessageFieldNode getSelectedNode();
	
	boolean isObjectEditing(MessageFieldNode mfn);
	
	boolean isEditing();
	
	void objectUpdated(MessageFieldNode mfn);
	
	void openActionEditor(FieldAction fieldAction);

}
