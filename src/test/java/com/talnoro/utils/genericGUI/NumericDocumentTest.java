/*
 * Types into a NumericDocument by appending chunks with insertString and checks which inserts it
 * refuses. The first constructor argument caps the length; with the boolean set to true, a sign is
 * refused as well. Each insert is taken or refused as a whole, so one bad character throws away
 * the entire chunk.
 */
package com.talnoro.utils.genericGUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class NumericDocumentTest {

    /**
     * Each string is one insertString call at the current end, like a separate keystroke or paste;
     * the method returns the text that results.
     */
    private static String typed(NumericDocument doc, String... inserts) throws BadLocationException {
        for (String s : inserts) {
            doc.insertString(doc.getLength(), s, null);
        }
        return doc.getText(0, doc.getLength());
    }

    @Test
    void refusesTextAndKeepsDigits() throws BadLocationException {
        // as the reset component uses it: two digits, no sign
        assertEquals("12", typed(new NumericDocument(2, true), "1", "x", "2"));
        // The whole chunk is refused, not just the letter.
        assertEquals("", typed(new NumericDocument(2, true), "1a"));
        assertEquals("", typed(new NumericDocument(2, true), "-1"));
        // A decimal point counts as a non-digit.
        assertEquals("", typed(new NumericDocument(2, true), "1.5"));
    }

    @Test
    void refusesInsertionsBeyondTheLength() throws BadLocationException {
        // "12" fills both places, so the third digit is dropped.
        assertEquals("12", typed(new NumericDocument(2, true), "12", "3"));
        // An insert that would go past the length is refused whole, which leaves the document
        // empty.
        assertEquals("", typed(new NumericDocument(2, true), "123"));
    }

    @Test
    void signedAcceptsOneLeadingMinusOnly() throws BadLocationException {
        assertEquals("-12", typed(new NumericDocument(3, false), "-", "12"));
        // A minus after a digit is not leading, so it is refused.
        assertEquals("1", typed(new NumericDocument(3, false), "1", "-"));
        // Only one minus is allowed, so the second one is dropped.
        assertEquals("-", typed(new NumericDocument(3, false), "-", "-"));
    }

    @Test
    void setTextOnAFieldReplacesOrRefusesAsAWhole() {
        JTextField field = new JTextField();
        field.setDocument(new NumericDocument(2, true));
        field.setText("42");
        assertEquals("42", field.getText());
        field.setText("4x");
        // setText removes the old content and then inserts the new text; when the insert is
        // refused, the field is left empty rather than showing the old 42.
        assertEquals("", field.getText());
    }
}
