/*
 * Checks that a message field node's name equals the name of a reference node. Both names come
 * from the QName provider chosen by the processing context, so expected and actual are resolved
 * the same way. Equal names yield a PASS result and differing ones a WARNING that reports both,
 * each added only if the result collection accepts that level.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.name;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.rule.QNameUtils;

import java.text.MessageFormat;

import org.apache.commons.lang.ObjectUtils;

public class NameAction extends ValidateFieldAction{
	
	public static final String NAME = GHMessages.ValidateAction_name; 
	
	public String getActionName() {
		return NAME;
	}

	public int getActionType() {
		return 5;
	}

	public void process(FieldActionProcessingContext ctx, ActionResultCollection resultSet, FieldActionObject contextObject, FieldActionObject inputObject) {
		
		
		// Both objects are cast to MessageFieldNode, so any other kind of FieldActionObject passed
		// here ends in a ClassCastException.
		String expected = getName((MessageFieldNode) contextObject, ctx);
		String actual = getName((MessageFieldNode)inputObject, ctx);
		// ObjectUtils.equals treats two null names as equal, so a pair of unnamed nodes passes.
		if(ObjectUtils.equals(actual, expected)) {
			if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
				resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
			}
		} else {
			if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
				resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.NameAction_foundName, expected, actual)));
			}
		}
	}
	
	private String getName(MessageFieldNode node, FieldActionProcessingContext ctx) {
		return QNameUtils.getQNameProvider(ctx).getName(node);
	}

	public FieldAction cloneAction() {
		NameAction copy = new NameAction();
		return copyTo(copy);
	}

}
