/*
 * Refuses text that trim leaves empty, with the error message set; unlike the number validators it
 * keeps tag references, so "%%x%%" passes.
 */
package com.talnoro.tags.gui.components.validation;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;

/**
 * Refuses an empty or blank text.
 */
public class NonEmptyValidation extends AbstractGHTextPaneValidator {

    @Override
    protected boolean validateText(String text) {
        if (text.trim().isEmpty()) {
            setValidationText(GHMessages.NonEmptyValidation_nonEmpty);
            return false;
        }
        return true;
    }
}
