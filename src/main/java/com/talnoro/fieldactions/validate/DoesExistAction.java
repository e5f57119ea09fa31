/*
 * Represents the does-exist check, whose process records nothing; the only result it yields is the
 * FATAL one built by the static getFailureResult for a translated path that matched nothing. It
 * reports DOES_EXIST_TYPE as its action type and clones by passing a fresh instance to copyTo.
 */
package com.talnoro.fieldactions.validate;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;

/**
 * This field action checks to see if the given path exists in the message
 */
public class DoesExistAction extends ValidateFieldAction {

	static final String NAME = GHMessages.ValidateAction_doesExist;

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return ValidateAction.DOES_EXIST_TYPE;
	}

	@Override
	public void process(FieldActionProcessingContext ctx, ActionResultCollection results, FieldActionObject controlNode, FieldActionObject receivedNode) {
		// Nothing to do here; a missing path is reported through getFailureResult.
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new DoesExistAction());
	}

	/**
	 * Get the failure result for the case where the translated path returned no paths
	 */
	public static ActionResult getFailureResult(FieldActionObject sourceNode) {
		// The received node is null because nothing was found, and a fresh DoesExistAction is
		// attached so the result names this action type without needing a configured instance.
		return new ActionResultImpl(sourceNode, null, new DoesExistAction(), ResultLevel.FATAL,GHMessages.DoesExistAction_missingPath);
	}

}
