/*
 * Checks the error state of two self-checking widgets without a display. One is an encoding combo
 * box that marks an unsupported name as an error and puts back its normal border once the error
 * clears. The other is a text field whose validity test and error tooltip come from methods a
 * subclass overrides, and whose listeners hear each move into or out of error.
 */
package com.talnoro.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.border.Border;

import org.junit.jupiter.api.Test;

/**
 * The error state of the self-checking widgets, headless.
 */
class ErrorWidgetsTest {

    @Test
    void encodingsComboBoxRefusesUnsupportedNamesAndRestoresItsBorder() {
        EncodingsComboBox box = new EncodingsComboBox(new String[] { "ISO-8859-1" });
        // Given a single name, the box starts with that name selected.
        assertEquals("ISO-8859-1", box.getSelectedItem());
        // Kept so the test can check that the border comes back unchanged once the error clears.
        Border normal = box.getBorder();

        box.setSelectedItem("no-such-encoding");
        assertTrue(box.isInErrorState());
        assertNotNull(box.getToolTipText());

        // A lowercase name is accepted and clears the error.
        box.setSelectedItem("utf-8");
        assertFalse(box.isInErrorState());
        assertEquals(normal, box.getBorder());

        // checkSelection answers false for an empty name and for one with characters that a
        // charset name cannot hold.
        assertFalse(box.checkSelection(""));
        assertFalse(box.checkSelection("bad name!"));
    }

    @Test
    void errorTextFieldReportsEachChangeOfState() {
        ErrorTextField field = new ErrorTextField() {
            @Override
            protected boolean isValid(String text) {
                // Any non-empty text is valid, so only "" puts the field in error.
                return !text.isEmpty();
            }

            @Override
            protected String getErrorToolTipText() {
                return "empty";
            }
        };
        final List<Boolean> states = new ArrayList<Boolean>();
        // Each call gives the source and the new error flag; the list keeps the flags in order.
        field.addListener((source, inError) -> states.add(inError));

        field.setText("a");
        field.setText("");
        assertTrue(field.isInErrorState());
        assertEquals("empty", field.getToolTipText());
        // Leaving the error reports false, and this is the second and last change.
        field.setText("c");
        // the field starts out of error, so "a" changes nothing
        assertEquals("[true, false]", states.toString());
    }
}
