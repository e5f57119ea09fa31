/*
 * Field action that removes every child of the input node, but only while the action is disabled;
 * when enabled, processing leaves the node untouched. Cloning copies this action's state into a
 * fresh instance through copyTo.
 */
package com.talnoro.a3.a3utils.fieldactions.modify.messageChildrenAction;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValueFieldAction;
import com.talnoro.node.INode;

public class MessageChildrenAction extends ValueFieldAction {
    public static final String NAME = GHMessages.ModifyAction_processChild;

    @Override
	public String getActionName() {
        return NAME;
    }

    @Override
	public int getActionType() {
        return 100;
    }

    @Override
	public void process(FieldActionProcessingContext p_context, ActionResultCollection p_resultSet, FieldActionObject p_sourceObject, FieldActionObject p_inputNode) {
        // Any input that is not an INode is skipped silently through the caught cast failure.
        if (!isEnabled()) {
            try {
                ((INode) p_inputNode).removeAllChildren();
            } catch (ClassCastException e) {
                // input is not a node, nothing to remove
            }
        }
    }

    @Override
	public FieldAction cloneAction() {
        return copyTo(new MessageChildrenAction());
    }
}
