/*
 * Marks a target node as null: when enabled, its children are removed and then its IS_NULL
 * attribute is set to true. Nothing is reported to the result collection.
 */
package com.talnoro.fieldactions.value.nullvalue;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValueFieldAction;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.node.INode;

public class NullValueAction extends ValueFieldAction
{
	static public final String NAME = GHMessages.ModifyAction_null;

	@Override
    public String getActionName()
	{
		return NAME;
	}

	@Override
    public int getActionType()
	{
		return ModifyAction.NULL_VALUE_TYPE;
	}
	
	@Override
    public void process(FieldActionProcessingContext context, ActionResultCollection rs, FieldActionObject source, FieldActionObject node)
	{
		// Children are cleared only when the action is enabled. Targets that are not INode are
		// skipped without any result being recorded.
		if (!isEnabled())
		{
			return;
		}
		try
		{
		    ((INode)node).removeAllChildren();
		}
		catch(ClassCastException ex)
		{
			
		}
		if (isEnabled())
		{
			// Reached even when the target was not an INode and kept its children, so such a node
			// still gets the IS_NULL flag.
			node.setAttribute(FieldActionObjectAttribute.IS_NULL, new Boolean(true));
		}

	}
	
	
	/**
	 * Every instance renders as empty text.
	 */
	@Override
    public String toString()
	{
		return "";
	}
	
    @Override
    public FieldAction cloneAction()
    {
        // The copy carries only the state that the base copyTo transfers, since this class adds no
        // fields.
        return copyTo(new NullValueAction());
    }
}
