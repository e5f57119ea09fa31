/*
 * Validation action for a field's presence. process adds no result, since reaching it means the
 * field was found in the tree. Absence is reported instead through the static getFailureResult,
 * which builds the FATAL missing-path result.
 */
package com.talnoro.a3.a3utils.fieldactions.validate;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;

public class DoesExistAction extends ValidateFieldAction {

	public static final String NAME = GHMessages.ValidateAction_doesExist;
	
	/**
	 * The type of this action (10).
	 */
	@Override
	public int getActionType() {
		// Matches ValidateAction.DOES_EXIST_TYPE, the code under which this class is registered.
		return ValidateAction.DOES_EXIST_TYPE;
	}
	
	@Override
	public String getActionName() {
		return NAME;
	}
	
	/**
	 * Do nothing here because by the time the action will
	 * have been called the context will be correct in
	 * the tree, which is genuinely all that you need.
	 */
	@Override
	public void process(FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputNode) {
		// if we got here it must exist
	}
	
	/**
	 * Create a copy of this action
	 */
	@Override
	public FieldAction cloneAction() {
		return copyTo(new DoesExistAction());
	}
	
	/**
	 * Helper method to get hold of the failure result for this action.
	 * 
	 * @param sourceNode	The source message field node causing the problem.
	 * @return	The fatal result.
	 */
	public static ActionResult getFailureResult(FieldActionObject sourceNode) {
		// A new DoesExistAction serves as the result's action. The input is null because a missing
		// field has no received node.
		return new ActionResultImpl(sourceNode, null, new DoesExistAction(), ActionResultCollection.ResultLevel.FATAL, 
									GHMessages.DoesExistAction_missingPath);
	}

}
