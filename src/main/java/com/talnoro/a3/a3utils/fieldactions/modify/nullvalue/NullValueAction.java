/*
 * Marks a field as null. When the action is enabled, processing clears any child nodes of the
 * input and sets the input's IS_NULL attribute to true. The action has an empty string form.
 * Cloning copies the base action state into a fresh instance.
 */
package com.talnoro.a3.a3utils.fieldactions.modify.nullvalue;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValueFieldAction;
import com.talnoro.node.INode;

public class NullValueAction extends ValueFieldAction {

	public static final String NAME = GHMessages.ModifyAction_null;
	
	@Override
	public String getActionName() {
		return NAME;
	}
	
	/**
	 * @see ValueFieldAction#getActionType()
	 */
	@Override
	public int getActionType() {
		return 5;
	}

	/**
	 * @see ValueFieldAction#process(FieldActionProcessingContext, ActionResultCollection, FieldActionObject, FieldActionObject)
	 */
	@Override
	public void process(FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceNode, FieldActionObject inputNode) {
		if (!isEnabled()) {
			return;
		}
		//Remove all children first incase there already is a null in the node
		try {
			((INode)inputNode).removeAllChildren();
		}
		catch ( ClassCastException ex ) {
			//Swallow!
		}
		
		// Children are cleared only when the action is enabled. An input that is not an INode skips
		// the clearing through the swallowed ClassCastException, but it is still flagged.
		if (isEnabled()) {
			inputNode.setAttribute(FieldActionObjectAttribute.IS_NULL, new Boolean(true));
		}
	}

	/**
	 * @see ValueFieldAction#toString()
	 */
	@Override
	public String toString() {
		return "";
	}

	/**
	 * @see ValueFieldAction#cloneAction()
	 */
	@Override
	public FieldAction cloneAction() {
		return copyTo(new NullValueAction());
	}

}
