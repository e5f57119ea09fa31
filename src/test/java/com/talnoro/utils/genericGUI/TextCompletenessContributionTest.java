/*
 * Binds a TextCompletenessContribution to a text field. Its completeness follows the field text
 * through the helper's validInput, edits notify change listeners, and vetoComplete passes on the
 * helper's message. Completeness and veto are separate, so text can be complete and still vetoed.
 */
package com.talnoro.utils.genericGUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class TextCompletenessContributionTest {

    /** Like the attachment panel's helper: any non-blank path, vetoed when it names "missing". */
    private static final TextCompletenessContribution.TextUIHelper HELPER = new TextCompletenessContribution.TextUIHelper() {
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
            return text.contains("missing") ? "File not found: " + text : null;
        }
    };

    @Test
    void completenessFollowsTheTextAndEditsAreReported() {
        JTextField field = new JTextField();
        TextCompletenessContribution c = new TextCompletenessContribution(HELPER, GHTextComponents.create(field));
        AtomicInteger changes = new AtomicInteger();
        c.addChangeListener(e -> changes.incrementAndGet());

        // The empty field is incomplete before any edit.
        assertFalse(c.isComplete());
        field.setText("  ");
        // Whitespace alone trims to empty, so the contribution is still incomplete.
        assertFalse(c.isComplete());
        field.setText("/tmp/a.txt");
        assertTrue(c.isComplete());
        assertNull(c.vetoComplete());
        // The test only requires that some notification arrived; the exact count per setText is
        // not fixed.
        assertTrue(changes.get() > 0);

        field.setText("/tmp/missing.txt");
        // The text is still complete; the veto is reported separately.
        assertTrue(c.isComplete());
        assertEquals("File not found: /tmp/missing.txt", c.vetoComplete());
    }
}
