package com.talnoro.tags.gui.components.validation;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;

/**
 * Accepts a number from min to max, each end included or not. Tag references are removed first,
 * and a text that is only tag references is accepted; an empty text only when allowed.
 */
public class DoubleValidation extends AbstractGHTextPaneValidator {

    private final double m_min;
    private final double m_max;
    private final boolean m_minInclusive;
    private final boolean m_maxInclusive;
    private final boolean m_allowEmpty;

    /**
     * @param min the lowest value
     * @param max the highest value
     * @param minInclusive whether min itself is accepted
     * @param maxInclusive whether max itself is accepted
     * @param allowEmpty whether an empty or blank text is accepted
     */
    public DoubleValidation(double min, double max, boolean minInclusive, boolean maxInclusive, boolean allowEmpty) {
        m_min = min;
        m_max = max;
        m_minInclusive = minInclusive;
        m_maxInclusive = maxInclusive;
        m_allowEmpty = allowEmpty;
    }

    @Override
    protected boolean validateText(String text) {
        if (text.trim().isEmpty()) {
            if (!m_allowEmpty) {
                setValidationText(getErrorText());
            }
            return m_allowEmpty;
        }
        if (TagText.isBlankWithoutTags(text)) {
            return true;
        }
        try {
            double value = Double.parseDouble(TagText.withoutTags(text));
            boolean aboveMin = m_minInclusive ? value >= m_min : value > m_min;
            boolean belowMax = m_maxInclusive ? value <= m_max : value < m_max;
            if (aboveMin && belowMax) {
                return true;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        setValidationText(getErrorText());
        return false;
    }

    /**
     * The error text followed by the range, such as "0.0 (exclusive) - 100.0".
     */
    private String getErrorText() {
        StringBuilder sb = new StringBuilder(GHMessages.DoubleValidation_errorMsg).append(' ').append(m_min);
        if (!m_minInclusive) {
            sb.append(' ').append(GHMessages.DoubleValidation_exclusive);
        }
        sb.append(" - ").append(m_max); //$NON-NLS-1$
        if (!m_maxInclusive) {
            sb.append(' ').append(GHMessages.DoubleValidation_exclusive);
        }
        return sb.toString();
    }
}
