/*
 * Step action that answers true to AbstractStepAction's direction hook. Otherwise it mirrors
 * DecrementAction, with its own name, type code and clone.
 */
package com.talnoro.fieldactions.value.increment;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.value.AbstractStepAction;

public class IncrementAction extends AbstractStepAction {

    @Override
    public String getActionName() {
        return NAME;
    }

    @Override
    public int getActionType() {
        return 2;
    }

	@Override
	public int getOuterType() {
		return FieldAction.VALUE;
	}
	
	public static final String NAME = GHMessages.ModifyAction_increment;

    @Override
    protected boolean isPositiveIncrement() {
        return true;
    }

    @Override
    public FieldAction cloneAction() {
       // Cloning starts from a fresh instance and leaves all copying to the inherited copyTo.
       return copyTo(new IncrementAction());
    }
}
