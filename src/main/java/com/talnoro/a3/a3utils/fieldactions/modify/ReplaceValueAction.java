/*
 * Replaces a field's value outright with the action's expression after tag substitution, without
 * regard to the incoming value.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;

public class ReplaceValueAction extends TransformAction
{
    public static final String NAME = GHMessages.ModifyAction_replaceValue;

    @Override
    public String getActionName()
    {
        return NAME;
    }

    @Override
    public int getActionType()
    {
        return ModifyAction.REPLACE_VALUE_TYPE;
    }

    @Override
    public Object transform(Object inputValue)
    {
        // inputValue is unused here; process has already stored the tag-replaced expression before
        // it calls transform.
        return getTagReplacedExpression();
    }
    
    @Override
	public FieldAction cloneAction() {
		return copyTo(new ReplaceValueAction());
	}
}
