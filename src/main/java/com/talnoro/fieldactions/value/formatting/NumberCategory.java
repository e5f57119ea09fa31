/*
 * Number formatting category that holds a count of fraction digits and a grouping flag. It formats
 * through FormattingUtils, saves both settings to a Config, and can seed an equivalent decimal
 * pattern.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;

import org.apache.commons.lang.StringUtils;

final class NumberCategory implements Category {

    private static final String FRACTION_DIGITS = "fractionDigits"; //$NON-NLS-1$

    private static final String GROUP = "group"; //$NON-NLS-1$

    private int m_fractionDigits = 2;

    private boolean m_group = false;

    public int getFractionDigits() {
        return m_fractionDigits;
    }

    public void setFractionDigits(int decimalPlaces) {
        this.m_fractionDigits = decimalPlaces;
    }

    public boolean isGroup() {
        return m_group;
    }

    public void setGroup(boolean group) {
        m_group = group;
    }

    @Override
    public boolean formatText(StringBuilder builder, String fieldValue, TagDataStore store) {
        if (fieldValue != null) {
            // A null value returns false, so appendText falls back to the value as given.
            return FormattingUtils.applyNumberFormat(builder, fieldValue, m_fractionDigits, m_group);
        }
        return false;
    }

    @Override
    public boolean reverseFormatText(StringBuilder builder, String formattedText, TagDataStore store) {
        // Reversal passes the text through unchanged, grouping separators included, and always
        // reports success.
        builder.append(StringUtils.defaultString(formattedText));
        return true;
    }

    @Override
    public PatternTypeProperties getDefaultPatternTypeProperties() {
        PatternTypeProperties p = new PatternTypeProperties();
        p.setType(PatternType.DECIMAL);
        // Seeds the custom pattern with the one matching the current digits and grouping, so
        // switching to a custom pattern starts from the same output.
        p.setOutPattern(FormattingUtils.getNumberFormatPattern(m_fractionDigits, m_group));

        return p;
    }

    @Override
    public void saveState(Config config) {
        config.set(FRACTION_DIGITS, m_fractionDigits);
        config.set(GROUP, m_group);
    }

    @Override
    public void restoreState(Config config) {
        // The defaults match the field initialisers, so a Config without these keys restores a new
        // category's state.
        m_fractionDigits = config.getInt(FRACTION_DIGITS, 2);
        m_group = config.getBoolean(GROUP, false);
    }
}
