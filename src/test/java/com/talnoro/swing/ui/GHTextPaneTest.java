/*
 * Checks GHTextPane without a display: validators run on each document change and listeners get
 * the first refusing validator's text or a pass, formatXML indents well-formed XML and refuses
 * anything else, the JSON action pretty-prints the pane's text, and the search helper finds the
 * next match ignoring case and wraps to the start.
 */
package com.talnoro.swing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The text pane's validation wiring and its XML and JSON layout, headless.
 */
class GHTextPaneTest {

    /**
     * The validator sets its reason as the validation text before returning false, so listeners
     * receive that reason.
     */
    private static AbstractGHTextPaneValidator refusing(final String bad, final String reason) {
        return new AbstractGHTextPaneValidator() {
            @Override
            protected boolean validateText(String text) {
                // Refusal depends on a plain substring test: any text containing bad is refused.
                if (text.contains(bad)) {
                    setValidationText(reason);
                    return false;
                }
                return true;
            }
        };
    }

    @Test
    void validatorsRunOnEveryEditAndTheFirstRefusalIsReported() {
        GHTextPane pane = new GHTextPane();
        pane.addValidator(refusing("a", "no a"));
        pane.addValidator(refusing("b", "no b"));
        final List<String> results = new ArrayList<String>();
        pane.addValidatorResultListener(new GHTextPaneValidatorResultListener() {
            @Override
            public void validationFailed(String validationText) {
                results.add(validationText);
            }

            @Override
            public void validationPassed() {
                results.add("ok");
            }
        });
        // The text ab contains both a and b, but only the first refusal, from the validator added
        // first, is reported.
        pane.setText("ab");
        assertEquals("[no a]", results.toString());

        results.clear();
        // setText removes the old text, then inserts the new: one report each
        pane.setText("b");
        // The removal leaves empty text, which passes; inserting b is refused by the second
        // validator.
        assertEquals("[ok, no b]", results.toString());
        // validateText runs the validators again on the current text b and reports the refusal as
        // false.
        assertFalse(pane.validateText());
    }

    @Test
    void formatXmlIndentsAndLeavesOtherTextAlone() {
        GHTextPane pane = new GHTextPane();
        pane.setText("<a><b>x</b>\n   <c/></a>");
        assertTrue(pane.formatXML());
        // Line endings are normalised before comparing; the result uses a two-space indent and
        // drops the whitespace between the elements.
        assertEquals("<a>\n  <b>x</b>\n  <c/>\n</a>", pane.getText().replace("\r\n", "\n"));

        pane.setText("not <xml");
        // Text that does not parse as XML makes formatXML return false and stays exactly as it
        // was.
        assertFalse(pane.formatXML());
        assertEquals("not <xml", pane.getText());
    }

    @Test
    void formatJsonAction() {
        GHTextPane pane = new GHTextPane();
        pane.setText("{\"a\":[1,2]}");
        // The action is fired with a null event and formats the pane's current text.
        FieldViewerMenuActionProvider.getFormatJSON(pane).actionPerformed(null);
        // The pretty-printed form puts spaces around the colon and inside the array brackets.
        assertEquals("{\n  \"a\" : [ 1, 2 ]\n}", pane.getText().replace("\r\n", "\n"));
        // Text that is not valid JSON gives null instead of a formatted string.
        assertNull(FieldViewerMenuActionProvider.formatJSON("{oops"));
    }

    @Test
    void searchFindsNextOccurrenceIgnoringCaseAndWraps() {
        String text = "Alpha beta ALPHA";
        // Searching from index 1 skips Alpha at 0 and finds ALPHA at 11, ignoring case.
        assertEquals(11, FieldViewerMenuActionProvider.indexOfIgnoreCase(text, "alpha", 1));
        // Nothing matches at or after 12, so the search wraps round to the match at 0.
        assertEquals(0, FieldViewerMenuActionProvider.indexOfIgnoreCase(text, "alpha", 12));
        // No occurrence anywhere gives -1.
        assertEquals(-1, FieldViewerMenuActionProvider.indexOfIgnoreCase(text, "gamma", 0));
    }
}
