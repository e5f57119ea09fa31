/*
 * A read-only view of a console's text, kept scrolled to the newest output.
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class GHConsole extends JPanel {

    private final JTextArea text;

    /** A view of the given document, which the console output is written to. */
    public GHConsole(Document document) {
        super(new BorderLayout());
        text = new JTextArea(document);
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, text.getFont().getSize()));
        ((DefaultCaret) text.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        text.setCaretPosition(document.getLength());
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    /** Detaches the view from the shared console document, which outlives this console. */
    public void dispose() {
        text.setDocument(new PlainDocument());
    }
}
