/*
 * Category that leaves text as it is: formatting appends the field value unchanged, reverse
 * formatting appends the formatted text unchanged, and there is no state to save or restore. Its
 * default pattern properties have type STRING and an output pattern that prints the first argument
 * as a string.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;

/**
 * String category impl for rendering text.
 *
 */
final class StringCategory implements Category {
    /**
     * java.util.Formatter syntax: argument index 1, converted with %s.
     */
    private static final String STRING_FORMAT_PATTERN = "%1$s";

    /**
     * Constructor.
     */
    public StringCategory() {
    }

    @Override
    public boolean formatText(final StringBuilder b, final String fieldValue, final TagDataStore store)
    {
        // A null value appends nothing and returns false.
        if (fieldValue != null) {
            b.append(fieldValue);
            return true;
        }
        return false;
    }

    @Override
    public boolean reverseFormatText(final StringBuilder b, final String formattedText, final TagDataStore store)
    {
        b.append(formattedText);
        return true;
    }

    @Override
    public PatternTypeProperties getDefaultPatternTypeProperties() {
        final PatternTypeProperties p = new PatternTypeProperties();
        p.setType(PatternType.STRING);
        p.setOutPattern(STRING_FORMAT_PATTERN);
        return p;
    }

    @Override
    public void saveState(final Config config) {
    }

    @Override
    public void restoreState(final Config config) {
    }
}
