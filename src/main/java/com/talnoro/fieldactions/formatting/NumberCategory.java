/*
 * Formats a field value as a number with a configurable count of fraction digits and an optional
 * grouping flag, handing the actual work to FormattingUtils. The same two settings build the
 * default DECIMAL output pattern and are persisted through Config. Reverse formatting passes text
 * through unchanged.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;

/**
 * Number format category impl for rendering text.
 *
 */
final class NumberCategory implements Category {
    private static final String FRACTION_DIGITS = "fractionDigits";
    private static final String GROUP = "group";

    /**
     * The defaults of 2 digits and no grouping match the fallbacks restoreState uses for missing
     * keys.
     */
    private int m_fractionDigits = 2;
    private boolean m_group = false;

    public NumberCategory() {
    }

    public int getFractionDigits() {
        return m_fractionDigits;
    }
    
    public void setFractionDigits(final int decimalPlaces) {
        m_fractionDigits = decimalPlaces;
    }

    public boolean isGroup() {
        return m_group;
    }

    public void setGroup(final boolean group) {
        m_group = group;
    }

    @Override
    public boolean formatText(final StringBuilder b, final String fieldValue, final TagDataStore store)
    {
        // A null value appends nothing and returns false.
        if (fieldValue != null) {
            return FormattingUtils.applyNumberFormat(b, fieldValue,  m_fractionDigits, m_group);
        }
        return false;
    }

    @Override
    public boolean reverseFormatText(final StringBuilder b, final String formattedText, final TagDataStore store)
    {
        // Appends the formatted text unchanged and always reports success.
        b.append(formattedText);
        return true;
    }

    @Override
    public PatternTypeProperties getDefaultPatternTypeProperties() {
        final PatternTypeProperties p = new PatternTypeProperties();
        p.setType(PatternType.DECIMAL);
        // Derived from the current fraction digits and grouping flag each time this is called.
        p.setOutPattern(FormattingUtils.getNumberFormatPattern(m_fractionDigits, m_group));
        return p;
    }

    @Override
    public void saveState(final Config config) {
        config.set(FRACTION_DIGITS, m_fractionDigits);
        config.set(GROUP, m_group);
    }

    @Override
    public void restoreState(final Config config) {
        m_fractionDigits = config.getInt(FRACTION_DIGITS, 2);
        m_group = config.getBoolean(GROUP, false);
    }
}
