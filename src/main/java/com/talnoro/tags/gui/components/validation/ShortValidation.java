package com.talnoro.tags.gui.components.validation;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;

/**
 * Accepts a 16-bit whole number: -32768 to 32767, or 0 to 65535 when unsigned. Tag references are
 * removed first, and a text that is blank once they are gone is accepted.
 */
public class ShortValidation extends AbstractGHTextPaneValidator {

    /** Highest unsigned 16-bit value. */
    private static final int MAX_UNSIGNED = 65535;

    private final boolean m_isUnsigned;

    public ShortValidation(boolean isUnsigned) {
        m_isUnsigned = isUnsigned;
    }

    @Override
    protected boolean validateText(String text) {
        if (TagText.isBlankWithoutTags(text)) {
            return true;
        }
        String value = TagText.withoutTags(text);
        try {
            if (m_isUnsigned) {
                int i = Integer.parseInt(value);
                if (i >= 0 && i <= MAX_UNSIGNED) {
                    return true;
                }
            } else {
                Short.parseShort(value);
                return true;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        setValidationText(m_isUnsigned ? GHMessages.ShortValidation_unsignedErrorMsg : GHMessages.ShortValidation_signedErrorMsg);
        return false;
    }
}
