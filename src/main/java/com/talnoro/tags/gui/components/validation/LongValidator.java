package com.talnoro.tags.gui.components.validation;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;

/**
 * Accepts a whole number that fits a long. Tag references are removed first, and a text that is
 * blank once they are gone is accepted.
 */
public class LongValidator extends AbstractGHTextPaneValidator {

    @Override
    protected boolean validateText(String text) {
        if (TagText.isBlankWithoutTags(text)) {
            return true;
        }
        try {
            Long.parseLong(TagText.withoutTags(text));
            return true;
        } catch (NumberFormatException e) {
            setValidationText(GHMessages.LongValidation_wrongValueType);
            return false;
        }
    }
}
