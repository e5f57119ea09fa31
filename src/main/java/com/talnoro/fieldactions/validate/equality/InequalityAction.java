/*
 * Inverts EqualityAction by running the inherited process into a private ActionResultList and
 * counting its PASS and COMPILE results. A COMPILE result, such as an unresolved tag, means nothing
 * was compared and is passed on to the real collection. Otherwise the inner results are discarded;
 * any single PASS means the values were equal and yields one WARNING in the real collection. Every
 * other outcome yields PASS, including runs where the equality check stopped early on a strict
 * parse failure.
 */
package com.talnoro.fieldactions.validate.equality;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.validate.ValidateAction;

import java.text.MessageFormat;

/**
 * A FieldAction that validates that two fields are <b>not</b> equal.
 * It is effectively the opposite of the EqualityAction.
 * It is achieved by simply running an {@link EqualityAction} and reporting the opposite result.
 * eg, if the equality check passes, the validation fails, otherwise the validation succeeds.
 * A compile problem, such as a missing tag, means nothing was compared and is reported instead.
 *
 */
public class InequalityAction extends EqualityAction {

	public static final String NAME = GHMessages.ValidateAction_inequality;

	@Override
	public void process(FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputObject) {
		// A separate collection keeps the equality results, including its failure warnings, out of
		// the caller's results.
		ActionResultCollection equalityResults = X_createActionResultSet();
		super.process(context, equalityResults, sourceObject, inputObject);
		// A COMPILE result means nothing was compared, so it is passed on instead of a result.
		// Otherwise only the PASS count is read; any other inner result is treated as "not equal".
		if (equalityResults.getStatusCount(ResultLevel.COMPILE) > 0) {
			for (ActionResult compileResult : equalityResults.asCollection()) {
				if (compileResult.getStatus() == ResultLevel.COMPILE && resultSet.isStatusSupportted(ResultLevel.COMPILE)) {
					resultSet.add(compileResult);
				}
			}
		} else if (equalityResults.getStatusCount(ResultLevel.PASS) > 0) {
			// equal is the failure case
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.WARNING, GHMessages.InequalityAction_equalValue));
			}
		} else {
			// not equal is the success case
			if (resultSet.isStatusSupportted(ResultLevel.PASS)) {
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.PASS, null));
			}
		}
	}

	@Override
	public int getActionType() {
		return ValidateAction.INEQUALITY_TYPE;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return FieldAction.VALIDATE;
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new InequalityAction());
	}

	private ActionResultCollection X_createActionResultSet() {
		// PASS and COMPILE are switched on so the inner run's PASS and COMPILE results are recorded
		// and can be read.
		ActionResultCollection resultSet = new ActionResultList();
		resultSet.setStatusFlag(ResultLevel.PASS, true);
		resultSet.setStatusFlag(ResultLevel.COMPILE, true);
		return resultSet;
	}

	@Override
	public String getDescription() {
		// The current expression is formatted into the "not equal" description text.
		return MessageFormat.format(GHMessages.InequalityAction_notEqual, getExpression());
	}
}
