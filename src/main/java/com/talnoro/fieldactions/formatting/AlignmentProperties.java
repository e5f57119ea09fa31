/*
 * Holds alignment settings for formatted text: padding characters for the left and right sides, an
 * optional custom length, a justification and a trim flag. It saves them to and restores them from
 * a Config under fixed keys. When keys are missing on restore, it falls back to custom length off,
 * length 0, LEFT justification and no trim.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.config.Config;

/**
 * Common properties belonging to all formatting categories.
 * 
 */
public class AlignmentProperties {
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    private static final String IS_CUSTOM_LENGTH = "isCustomLength";
    private static final String CUSTOM_LENGTH = "customLength";
    private static final String JUSTIFICATION = "justification";
    private static final String TRIM = "trim";

    private boolean m_useCustomLength;
    private String m_leftChar;
    private String m_rightChar;
    private int m_customLength;
    /**
     * Never null: the setter rejects null, and restoreState either parses a stored name or uses
     * LEFT.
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

    /**
     * Overloaded with setCustomLength(int): this boolean form switches custom length on or off,
     * while the int form sets the length value.
     */
    public void setCustomLength(final boolean use) {
        m_useCustomLength = use;
    }

    public int getCustomLength() {
        return m_customLength;
    }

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

    public void saveState(final Config config) {
        config.set(LEFT, m_leftChar);
        config.set(RIGHT, m_rightChar);
        config.set(IS_CUSTOM_LENGTH, m_useCustomLength);
        config.set(CUSTOM_LENGTH, m_customLength);
        // Stored by enum constant name and read back with valueOf, so renaming a Justification
        // constant would make restoring older saved configs throw.
        config.set(JUSTIFICATION, m_justification.name());
        config.set(TRIM, m_trim);
    }

    public void restoreState(final Config config) {
        // The padding characters are read with no fallback value here, unlike the other keys.
        m_leftChar = config.getString(LEFT);
        m_rightChar = config.getString(RIGHT);
        m_useCustomLength = config.getBoolean(IS_CUSTOM_LENGTH, false);
        m_customLength = config.getInt(CUSTOM_LENGTH, 0);
        m_justification = Justification.valueOf(config.getString(JUSTIFICATION, Justification.LEFT.name()));
        m_trim = config.getBoolean(TRIM, false);
    }

}
