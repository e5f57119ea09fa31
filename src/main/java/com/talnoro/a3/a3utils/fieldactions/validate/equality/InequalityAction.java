package com.talnoro.a3.a3utils.fieldactions.validate.equality;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;

import java.text.MessageFormat;

@SuppressWarnings("serial")
public class InequalityAction extends EqualityAction {

    public static final String NAME = GHMessages.ValidateAction_inequality;

    @Override
    public void process( final FieldActionProcessingContext context, final ActionResultCollection resultSet, final FieldActionObject sourceObject, final FieldActionObject inputObject) {

        // The equality check writes into a private collection that records PASS and COMPILE
        // results, whatever the caller's collection records, so that a pass or a compile problem
        // can be seen here.
        final ActionResultCollection equalityResults = X_createActionResultSet();
        super.process( context, equalityResults, sourceObject, inputObject );

        // A compile problem, such as a missing tag, means nothing was compared: it is passed on to
        // the caller's collection instead of a result. Any equality pass becomes a warning. Every
        // other outcome passes the inequality: a mismatch or a parse warning.
        if (equalityResults.getStatusCount(ActionResultCollection.ResultLevel.COMPILE) > 0 ) {
            for (final ActionResult compileResult : equalityResults.asCollection()) {
                if (compileResult.getStatus() == ActionResultCollection.ResultLevel.COMPILE && resultSet.isStatusSupportted( ActionResultCollection.ResultLevel.COMPILE )) {
                    resultSet.add( compileResult );
                }
            }
        } else if (equalityResults.getStatusCount(ActionResultCollection.ResultLevel.PASS) > 0 ) {
            if( resultSet.isStatusSupportted( ActionResultCollection.ResultLevel.WARNING )) {
                resultSet.add( new ActionResultImpl(sourceObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, GHMessages.InequalityAction_equalValue ));
            }
        } else {
            if( resultSet.isStatusSupportted( ActionResultCollection.ResultLevel.PASS )) {
                resultSet.add( new ActionResultImpl( sourceObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null ));
            }
        }
    }

    public InequalityAction() {
        // do nothing
    }

    @Override
    public int getActionType() {
        return 13;
    }

    @Override
    public String getActionName() {
        return NAME;
    }

    @Override
    public int getOuterType() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.talnoro.fieldactions.FieldAction#cloneAction()
     */
    @Override
    public FieldAction cloneAction() {
        return copyTo( new InequalityAction() );
    }

    private ActionResultCollection X_createActionResultSet() {
        final ActionResultCollection resultSet = new ActionResultList();
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.COMPILE, true);
        return resultSet;
    }

    @Override
    public String getDescription() {
        return MessageFormat.format( GHMessages.InequalityAction_notEqual, getExpression() );
    }
}
