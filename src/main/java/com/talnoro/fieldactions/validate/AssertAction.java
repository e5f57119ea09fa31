/*
 * Declares the assert field action type and its localized name.
 */
package com.talnoro.fieldactions.validate;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;

public interface AssertAction extends FieldAction {
    String NAME = GHMessages.ValidateAction_assertFunction;
}
