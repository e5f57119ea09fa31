/*
 * Identifies the field action behind a problem and renders it for display as an optional group, a
 * colon, then the action name. The group is the filter label when the filter flag is set, and
 * otherwise it depends on the action's outer type.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.problems.ProblemSource;

public class FieldActionProblemSource implements ProblemSource {

	private final FieldAction m_action;
	private final boolean m_filterAction;

	public FieldActionProblemSource( final FieldAction action, final boolean filterAction ) {
		m_action = action;
		m_filterAction = filterAction;
	}

	public boolean isFilterAction() {
		return m_filterAction;
	}

	public FieldAction getAction() {
		return m_action;
	}

	@Override
	public String toString() {

		String actionName = m_action.getName();
		// An unnamed action is shown by its action type name followed by a no-name suffix.
		if( actionName.equals( "" ) ) //$NON-NLS-1$
			actionName = m_action.getActionName() + GHMessages.FieldActionProblemSource_noName;

		String group = ""; //$NON-NLS-1$
		if (m_filterAction) {
			group = GHMessages.FieldActionProblemSource_filter;
		} else {
			// Outer type 0 maps to value and 1 to validate; any other value, including negatives,
			// maps to store.
			switch( m_action.getOuterType() ) {
			case 0:
				group = FieldAction.VALUE_STRING;
				break;
			case 1:
				group = FieldAction.VALIDATE_STRING;
				break;
			default:
				group = FieldAction.STORE_STRING;
				break;
			}
		}

		// The colon is added only when the group text is non-empty, so an empty group label leaves
		// just the action name.
		if( !group.equals( "" ) ) { //$NON-NLS-1$
			group += GHMessages.FieldActionProblemSource_colon;
		}

		return group + actionName;
	}
}
