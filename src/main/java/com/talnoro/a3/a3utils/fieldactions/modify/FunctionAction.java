/*
 * Field action type for functions; it adds only a localized NAME constant to FieldAction.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;

public interface FunctionAction extends FieldAction {

    /**
     * The constant to represent the "Function" field action.
     */
    public static final String NAME = GHMessages.ModifyAction_function;
}
