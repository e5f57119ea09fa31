package com.talnoro.tags.gui.components.validation;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;

/**
 * Accepts a whole number from min to max, both included. Tag references are removed first, and a
 * text that is blank once they are gone is accepted. Meant to follow a check of the number's
 * format, such as {@link IntegerValidation}; a text that is no whole number is refused here too.
 */
public class MinMaxIntegerValidator extends AbstractGHTextPaneValidator {

    private final long m_min;
    private final long m_max;

    public MinMaxIntegerValidator(long min, long max) {
        m_min = min;
        m_max = max;
    }

    @Override
    protected boolean validateText(String text) {
        if (TagText.isBlankWithoutTags(text)) {
            return true;
        }
        try {
            long value = Long.parseLong(TagText.withoutTags(text));
            if (value >= m_min && value <= m_max) {
                return true;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        setValidationText(GHMessages.MinMaxIntegerValidator_valueNotInRange);
        return false;
    }
}
