/*
 * Holds the alignment settings of a formatted value: left and right characters, whether a custom
 * length applies and what it is, a justification and a trim flag. saveState and restoreState write
 * and read them under fixed config keys, and are package-private, so only code in the formatting
 * package persists them.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;

/**
 * Holds the alignment settings of a formatted value.
 */
public class AlignmentProperties {

	// Config keys
	private static final String LEFT = "left";
	private static final String RIGHT = "right";
	private static final String IS_CUSTOM_LENGTH = "isCustomLength";
	private static final String CUSTOM_LENGTH = "customLength";
	private static final String JUSTIFICATION = "justification";
	private static final String TRIM = "trim";

	// Members
	private boolean m_useCustomLength;
	private String m_leftChar;
	private String m_rightChar;
	private int m_customLength;
	/**
	 * Starts at LEFT, and the setter rejects null, so saveState can always call name() on it.
	 */
	private Justification m_justification = Justification.LEFT;
	private boolean m_trim;

	public String getLeftChar() {

		return m_leftChar;
	}

	public void setLeftChar(final String leftChar) {

		m_leftChar = leftChar;
	}

	public String getRightChar() {

		return m_rightChar;
	}

	public void setRightChar(final String rightChar) {

		m_rightChar = rightChar;
	}

	public boolean isCustomLength() {

		return m_useCustomLength;
	}

	public void setCustomLength(final boolean use) {

		m_useCustomLength = use;
	}

	public int getCustomLength() {

		return m_customLength;
	}

	/**
	 * Overloaded with the boolean setter: the boolean version turns the custom length on or off,
	 * while this one sets the length itself.
	 */
	public void setCustomLength(final int maximumLength) {

		m_customLength = maximumLength;
	}

	public Justification getJustification() {

		return m_justification;
	}

	public void setJustification(final Justification justification) {

		if (justification == null) {
			throw new IllegalArgumentException("Cannot set a null Justification on a CommonProperties.");
		}

		m_justification = justification;
	}

	public boolean isTrim() {

		return m_trim;
	}

	public void setTrim(final boolean trim) {

		m_trim = trim;
	}

	void saveState(final Config sheet) {

		sheet.set(LEFT, m_leftChar);
		sheet.set(RIGHT, m_rightChar);
		sheet.set(IS_CUSTOM_LENGTH, m_useCustomLength);
		sheet.set(CUSTOM_LENGTH, m_customLength);
		sheet.set(JUSTIFICATION, m_justification.name());
		sheet.set(TRIM, m_trim);

	}

	void restoreState(final Config sheet) {

		// The two characters are read without defaults, unlike the other fields.
		m_leftChar = sheet.getString(LEFT);
		m_rightChar = sheet.getString(RIGHT);
		// Boolean and int settings are read with defaults of false and 0.
		m_useCustomLength = sheet.getBoolean(IS_CUSTOM_LENGTH, false);
		m_customLength = sheet.getInt(CUSTOM_LENGTH, 0);
		// The justification is read back by constant name with LEFT as the default; a stored name
		// that matches no constant makes valueOf throw IllegalArgumentException.
		m_justification = Justification.valueOf(sheet.getString(JUSTIFICATION, Justification.LEFT.name()));
		m_trim = sheet.getBoolean(TRIM, false);
	}
}
