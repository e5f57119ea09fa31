/*
 * Passes when the input object's IS_NULL attribute is true, and otherwise warns with the value
 * that was found. Results are added only at levels the collection supports. Any exception during
 * the check, such as a missing IS_NULL attribute being unboxed to boolean, ends processing with no
 * result at all.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.nullcomparison;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;

import java.text.MessageFormat;

public class IsNullEqualityAction extends ValidateFieldAction {

	public static final String NAME = GHMessages.ValidateAction_isNull;

	public String getActionName() {
		return NAME;
	}

	public int getActionType() {
		return 8;
	}

	public void process(FieldActionProcessingContext ctx, ActionResultCollection resultSet, FieldActionObject contextObject, FieldActionObject inputObject) {
		try {
			// Unboxing throws if IS_NULL is absent or null, and the catch below then leaves the
			// result set unchanged.
			boolean result = (Boolean)inputObject.getAttribute(FieldActionObjectAttribute.IS_NULL);
			if (result) {
				if(resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
					resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
				}
			} else {
				if(resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
					// VALUE is read only on the warning path, where it is formatted into the
					// message shown to the user.
					Object value = inputObject.getAttribute(FieldActionObjectAttribute.VALUE);
					resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.IsNullEqualityAction_valueFoundMsg, value)));
				}
			}
		}
		catch(Exception ex){
			//nothing to do here.
		}
	}
	public FieldAction cloneAction() {
		IsNullEqualityAction copy = new IsNullEqualityAction();
		return copyTo(copy);
	}
}
