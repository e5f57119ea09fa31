/*
 * Field-action type that adds only the shared display name for assert actions.
 */
package com.talnoro.a3.a3utils.fieldactions.validate;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;

public interface AssertAction extends FieldAction {
	
	public static final String NAME = GHMessages.ValidateAction_assertFunction;

}
