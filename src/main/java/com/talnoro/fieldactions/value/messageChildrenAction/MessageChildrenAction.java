/*
 * Removes all child nodes from the target when this value action runs while disabled, and leaves
 * the node untouched when it is enabled. No result is ever added to the collection.
 */
package com.talnoro.fieldactions.value.messageChildrenAction;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValueFieldAction;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.node.INode;

public class MessageChildrenAction extends ValueFieldAction
{
	static public final String NAME = GHMessages.ModifyAction_processChild;

	@Override
    public String getActionName()
	{
		return NAME;
	}

	@Override
    public int getActionType()
	{
		return ModifyAction.MESSAGE_CHILDREN_TYPE;
	}
	
	@Override
    public void process(FieldActionProcessingContext context, ActionResultCollection rs, FieldActionObject source, FieldActionObject node)
	{
		if (! isEnabled())
		{
		    // A target that is not an INode throws ClassCastException on the cast, which is
		    // swallowed, so such nodes are skipped without a result.
		    try
    		{
    		    ((INode)node).removeAllChildren();
    		}
		    catch(ClassCastException ex)
		    {
		    	
		    }
		}
	}
	
	@Override
    public FieldAction cloneAction()
	{
	    return copyTo(new MessageChildrenAction());
	}
}
