/*
 * A text document that holds only a whole number of at most a given length. An insertion that
 * would make the text anything else is refused as a whole.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumericDocument extends PlainDocument {

    private final int m_maxLength;
    private final boolean m_unsigned;

    /**
     * @param maxLength the most characters the text may have, a sign included
     * @param unsigned true to accept digits only, false to also accept one leading '-'
     */
    public NumericDocument(int maxLength, boolean unsigned) {
        m_maxLength = maxLength;
        m_unsigned = unsigned;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        if (str == null || str.isEmpty()) {
            return;
        }
        String current = getText(0, getLength());
        String result = current.substring(0, offset) + str + current.substring(offset);
        if (isAccepted(result)) {
            super.insertString(offset, str, a);
        }
    }

    /** Whether the document may hold the given text. */
    private boolean isAccepted(String text) {
        if (text.length() > m_maxLength) {
            return false;
        }
        int start = !m_unsigned && text.startsWith("-") ? 1 : 0; //$NON-NLS-1$
        for (int i = start; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
