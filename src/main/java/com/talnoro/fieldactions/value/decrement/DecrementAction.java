/*
 * Step action that answers false to AbstractStepAction's direction hook. It takes its display name
 * from the message bundle and clones itself through the inherited copyTo.
 */
package com.talnoro.fieldactions.value.decrement;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.value.AbstractStepAction;

public class DecrementAction extends AbstractStepAction {
	public static final String NAME = GHMessages.ModifyAction_decrement;
	
    @Override
    protected boolean isPositiveIncrement() {
        // This is the only behavioural difference from IncrementAction, which answers true.
        return false;
    }

    @Override
    public int getActionType() {
        return 1;
    }

	@Override
	public int getOuterType() {
		return FieldAction.VALUE;
	}

	@Override
	public String getActionName() {
		return NAME;
	}
    @Override
    public FieldAction cloneAction() {
       return copyTo(new DecrementAction());
    }
}
