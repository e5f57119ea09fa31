package com.talnoro.tags.gui.components.validation;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;

/**
 * Accepts a whole number that fits an int. Tag references are removed first, and a text that is
 * blank once they are gone is accepted.
 */
public class IntegerValidation extends AbstractGHTextPaneValidator {

    @Override
    protected boolean validateText(String text) {
        if (TagText.isBlankWithoutTags(text)) {
            return true;
        }
        try {
            Integer.parseInt(TagText.withoutTags(text));
            return true;
        } catch (NumberFormatException e) {
            setValidationText(GHMessages.IntegerValidation_errorMsg);
            return false;
        }
    }
}
