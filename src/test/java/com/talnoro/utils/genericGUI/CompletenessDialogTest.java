/*
 * Drives dialogs on a real display. A CompletenessDialog's OK button is enabled only while its
 * registered completeness contributions accept the input; here that is a text field that must not
 * be blank. The tests also check the cancelled flag that the OK and Cancel buttons set, and a
 * close-style dialog in which OK is the only button shown.
 */
package com.talnoro.utils.genericGUI;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Needs a display (CI runs it under xvfb-run); skipped when headless. */
class CompletenessDialogTest {

    private final JTextField field = new JTextField();
    /**
     * Any text with a non-whitespace character counts as valid; the helper supplies no initial
     * text and never vetoes.
     */
    private final TextCompletenessContribution.TextUIHelper nonBlank = new TextCompletenessContribution.TextUIHelper() {
        @Override
        public String getInitialText() {
            return null;
        }

        @Override
        public boolean validInput(String text) {
            return !text.trim().isEmpty();
        }

        @Override
        public String vetoComplete(String text) {
            return null;
        }
    };

    @BeforeEach
    void needsDisplay() {
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @Test
    void okIsEnabledOnlyWhileTheInputIsCompleteAndRecordsTheAnswer() {
        CompletenessDialog dialog = new CompletenessDialog(null, "Add");
        dialog.registerCompleteableComponent(new TextCompletenessContribution(nonBlank, GHTextComponents.create(field)), true);
        dialog.registerCompleteableComponent(new DefaultCompletenessContribution(), true);
        dialog.setContentComponent(field);

        // The empty field is not valid input, so OK starts disabled.
        assertFalse(dialog.getOKButton().isEnabled());
        field.setText("name");
        assertTrue(dialog.getOKButton().isEnabled());
        // Enabling OK does not change the outcome; the dialog still counts as cancelled until OK
        // is actually clicked.
        assertTrue(dialog.wasCancelled());
        dialog.getOKButton().doClick();
        assertFalse(dialog.wasCancelled());
    }

    @Test
    void cancelAndCloseStyleButtons() {
        GHGenericDialog dialog = new GHGenericDialog(null, "Edit", GHGenericDialog.OK_CANCEL, true);
        dialog.getCancelButton().doClick();
        assertTrue(dialog.wasCancelled());

        GHGenericDialog close = GHGenericDialog.createDialog(null, new JTextField(), "Details", null, GHGenericDialog.CLOSE);
        // The CLOSE style is expected to keep the cancel button out of the dialog that is shown.
        assertFalse(close.getCancelButton().isDisplayable());
        // In this style OK does the closing and records a result that is not cancelled.
        close.getOKButton().doClick();
        assertFalse(close.wasCancelled());
    }
}
