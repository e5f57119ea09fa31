/*
 * Problem entry for the validation of a field action. One constructor takes its source, message
 * and level directly. The other derives all three from an ActionResult: a non-filter source for
 * the result's action, the result's message, and a level mapped from its status.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;

public class FieldActionEditorProblem extends AbstractProblem {

	public FieldActionEditorProblem( final ProblemSource source, final String message, final int level ) {
		super( source, message, level );
	}

	public FieldActionEditorProblem( final ActionResult actionResult ) {
		// The filter flag is false, so the source's text is grouped under value, validate or store
		// according to the action's outer type.
		super( new FieldActionProblemSource( actionResult.getFieldAction(), false ), actionResult.getMessage(), asLevel( actionResult.getStatus() ) );
	}

    @Override
    public String getTypeDescription() {
        return GHMessages.FieldActionEditorProblem_FieldActValid;
    }
    
    // Maps a result level to a problem level: 0 = ok, 1 = warning, 2 = error.
    private static int asLevel(final ActionResultCollection.ResultLevel status) {
    	// COMPILE and FATAL are both errors. Any status not listed here falls through to 0, the
    	// same as PASS.
    	switch (status) {
		case COMPILE:
			return 2;
		case FATAL:
			return 2;
		case PASS:
			return 0;
		case WARNING:
			return 1;
		}
    	return 0;
    }
}
