package com.talnoro.tags.system;

import com.talnoro.a3.nls.GHMessages;

/**
 * Variable to use with the failure scenario debugging.
 *
 *
 */
public class SystemFailureVariable extends SystemVariable {
	/**
	 * Holds the last reported exception text, plus a flag that stays set until the failure is
	 * marked handled.
	 */
	public static final String ID = "SYSTEM/FAILURE";
	private String m_exceptionString;
	private boolean m_failureOccured;

	public SystemFailureVariable() {
		super(ID, GHMessages.SystemFailureVariable_containLastException);
		m_exceptionString = ""; //$NON-NLS-1$
		m_failureOccured = false;
	}

	@Override
	public String getValue() {
		return m_exceptionString;
	}

	/**
	 * Allows the exception string in the tag value to be updated.
	 *
	 * @param exceptionString
	 */
	public void setExceptionString(String exceptionString) {
		// Any call counts as a failure, even with a null or empty string; the text stays after
		// failureHandled, which clears only the flag.
		m_failureOccured = true;
		m_exceptionString = exceptionString;
	}

	/**
	 * @return true if a failure has occurred else false.
	 */
	public boolean hasFailureOccured() {
		return m_failureOccured;
	}

	/**
	 * Sets the failure occurred flag to false so its known the failure has been
	 * handled.
	 */
	public void failureHandled() {
		m_failureOccured = false;
	}
}
