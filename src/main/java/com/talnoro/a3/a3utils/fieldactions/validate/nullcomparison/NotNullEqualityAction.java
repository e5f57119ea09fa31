/*
 * Inverse of the null check: passes when IS_NULL is false and warns with a fixed message when it
 * is true. Like its sibling, it adds a result only at supported levels and silently drops any
 * exception raised while reading or unboxing the attribute.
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

public class NotNullEqualityAction extends ValidateFieldAction {

	public static final String NAME = GHMessages.ValidateAction_notNull; 

	public String getActionName() {
		return NAME;
	}

	public int getActionType() {
		return 9;
	}

	public void process(FieldActionProcessingContext ctx, ActionResultCollection resultSet, FieldActionObject contextObject, FieldActionObject inputObject) {
		try {
			// A missing or null IS_NULL attribute throws while unboxing here, so neither PASS nor
			// WARNING is recorded.
			boolean result = (Boolean)inputObject.getAttribute(FieldActionObjectAttribute.IS_NULL);
			if (!result) {
				if(resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
					resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
				}
			} else {
				if(resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
					// No value is reported, since the field is known to be null when this branch
					// runs.
					resultSet.add(new ActionResultImpl(contextObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, GHMessages.NotNullEqualityAction_expectNonNullValue));
				}
			}
		}
		catch (Exception e) {
			//don't need to do anything.
		}
	}

	public FieldAction cloneAction() {
		NotNullEqualityAction copy = new NotNullEqualityAction();
		return copyTo(copy);
	}

}
