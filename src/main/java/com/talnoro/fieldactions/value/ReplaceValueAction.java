/*
 * Replaces a field's value outright with the expression text left after any tag substitution that
 * TransformAction.process performed.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;

/**
 * Action that replaces the message value with the tag replaced expression.
 *
 */
public class ReplaceValueAction extends TransformAction {
    static final String NAME = GHMessages.ModifyAction_replaceValue;

    public String getActionName() {
        return NAME;
    }

    public int getActionType() {
        return 6;
    }

    @Override
    public Object transform(Object inputValue) {
        // The incoming value is ignored entirely.
        return getTagReplacedExpression();
    }

   public FieldAction cloneAction() {
      return copyTo(new ReplaceValueAction());
   }
}
