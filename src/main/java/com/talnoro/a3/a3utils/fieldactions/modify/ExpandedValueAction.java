/*
 * A ValueAction presented as the expand-field modify action. It reports action type 4 and outer
 * type 0, and cannot be edited.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.a3.a3utils.fieldactions.modify.value.ValueAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;

public class ExpandedValueAction extends ValueAction {

    public static final String NAME = GHMessages.ModifyAction_expandField;

    @Override
    public String getActionName() {
        return NAME;
    }

    @Override
    public int getActionType() {
        return 4;
    }

    @Override
    public int getOuterType() {
        return 0;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public FieldAction cloneAction() {
        // Cloning copies this action's state into a new instance of the same class.
        return copyTo(new ExpandedValueAction());
    }

}
