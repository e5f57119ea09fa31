/*
 * Formats date and time text by passing it through FormattingUtils.applySimpleDateFormat with an
 * in pattern and an out pattern; reverse formatting swaps the two. Both patterns and the
 * current-date-time flag are saved to and restored from a Config.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;

public final class DateTimeCategory implements Category {

	private static final String USE_DATE_TIME = "useDateTime"; //$NON-NLS-1$
	private static final String IN_PATTERN = "inPattern"; //$NON-NLS-1$
	private static final String OUT_PATTERN = "outPattern"; //$NON-NLS-1$
	
	private String m_inPattern;
	private String m_outPattern;
	/**
	 * Passed unchanged to applySimpleDateFormat in both directions; restored as false when absent.
	 */
	private boolean m_currentDateTime;

	public String getInPattern() {
		return m_inPattern;
	}

	public void setInPattern(String pattern) {
		m_inPattern = pattern;
	}

	public String getOutPattern() {
		return m_outPattern;
	}

	public void setOutPattern(String pattern) {
		m_outPattern = pattern;
	}

	public boolean isUseCurrentDateTime() {
		return m_currentDateTime;
	}

	public void setCurrentDateTime(boolean enabled) {
		m_currentDateTime = enabled;
	}

	@Override
	public boolean formatText(StringBuilder builder, String fieldValue, TagDataStore dataStore) {
		// Null input appends nothing and reports that no formatting happened.
		if (fieldValue != null) {
			return FormattingUtils.applySimpleDateFormat(builder, fieldValue, m_inPattern, m_outPattern, m_currentDateTime);
		} else {
			return false;
		}
	}

	@Override
	public boolean reverseFormatText(StringBuilder builder, String formattedText, TagDataStore dataStore) {
		if (formattedText != null) {
			// The pattern arguments are swapped, so with in "yyyyMMdd" and out "dd/MM/yyyy" this
			// call treats the text as dd/MM/yyyy and targets yyyyMMdd.
			return FormattingUtils.applySimpleDateFormat(builder, formattedText, m_outPattern, m_inPattern, m_currentDateTime);
		} else {
			return false;
		}
	}

	@Override
	public PatternTypeProperties getDefaultPatternTypeProperties() {
		// This category offers no pattern type properties, so callers must not ask it for
		// defaults.
		throw new UnsupportedOperationException("DateTimeCategory does not support custom pattern type properties");  //$NON-NLS-1$
		}

	@Override
	public void saveState(Config config) {
		config.set(IN_PATTERN, m_inPattern);
		config.set(OUT_PATTERN, m_outPattern);
		config.set(USE_DATE_TIME, m_currentDateTime);
	}

	@Override
	public void restoreState(Config config) {
		m_inPattern = config.getString(IN_PATTERN);
		m_outPattern = config.getString(OUT_PATTERN);
		m_currentDateTime = config.getBoolean(USE_DATE_TIME, false);
	}

}
