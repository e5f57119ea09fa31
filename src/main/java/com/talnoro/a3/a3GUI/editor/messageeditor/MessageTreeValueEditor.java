/*
 * Message tree value editor that validates a field against the node's primary action and starts
 * editing from that action's own value when the action is editable. Rule lookup on the node is
 * switched off while the action is read and switched on again afterwards.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.ITagEditingContext;

/**
 * Table cell editor (and renderer) for use with a JTree.
 */
public class MessageTreeValueEditor extends AbstractMessageTreeValueEditor {

    public MessageTreeValueEditor(MessageTree tree, TagDataStore tagDataStore, ITagEditingContext contextProvider) {
        super(tree, tagDataStore, contextProvider);
    }

    @Override
    protected void validateFieldValue(MessageFieldNode node, ActionResultCollection results) {
    	validate(node, results, node.getPrimaryAction());
    }

    @Override
    protected String getValueToEdit(MessageTreeValue mtValue) {
        String t = super.getValueToEdit(mtValue);

        MessageFieldNode mfn = mtValue.getMessageFieldNode();
		// Reads the primary action with rule lookup off so the node's own action is used, then
		// always switches lookup back on, whatever its state was before.
		mfn.setRuleLookupEnabled(false);
        if (mfn.getPrimaryAction() instanceof EditableFieldAction) {
            EditableFieldAction a = (EditableFieldAction) mfn.getPrimaryAction();
        	// An editable action's value replaces the value given by the superclass.
        	t = a.getValue();
        }
		mfn.setRuleLookupEnabled(true);

		return t;
	}

}
