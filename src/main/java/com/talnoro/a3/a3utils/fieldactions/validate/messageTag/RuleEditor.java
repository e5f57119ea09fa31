/*
 * Wraps a text area holding one exception rule per line. The constructor writes the given rules
 * into the area, and getRules splits the text back into trimmed, non-blank rules. Every text
 * change is announced as a TEXT_CHANGED_PROPERTY change on the scroll pane returned by
 * getEditorComponent.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.messageTag;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RuleEditor {
    public static final String TEXT_CHANGED_PROPERTY = "textchanged";

    private final JTextArea m_jtaRules = new JTextArea(10, 0);
    private final JComponent m_editorComponent;

    public RuleEditor(String rules[], String title) {
        // A newline goes before each rule after the first non-blank one, even a blank one; for
        // example, {"", "a", "", "b"} gives "a\n\nb". getRules ignores the resulting empty lines.
        boolean needNl = false;
        for (String rule : rules) {
            if (needNl) {
                m_jtaRules.append("\n");
            }

            if (!rule.trim().equals("")) {
                m_jtaRules.append(rule);
                needNl = true;
            }
        }

        // The scroll pane, not the text area, is the component that fires the property change
        // events.
        m_editorComponent = new JScrollPane(m_jtaRules);

        if (title != null) {
            m_editorComponent.setBorder(BorderFactory.createTitledBorder(title));
        }

        m_jtaRules.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                fireChanged();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                fireChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fireChanged();
            }

            private void fireChanged() {
                // The old and new values differ, because JComponent drops boolean property changes
                // whose values are equal.
                m_editorComponent.firePropertyChange(TEXT_CHANGED_PROPERTY, true, false);
            }
        });
    }

    public String[] getRules() {
        List<String> nonEmptyRules = new ArrayList<String>();
        // Splitting on "\n" and trimming also removes any "\r"; for example, " a \n\n b" gives
        // {"a", "b"}.
        for (String rule : m_jtaRules.getText().split("\n")) {
            rule = rule.trim();
            if (!rule.equals("")) {
                nonEmptyRules.add(rule);
            }
        }

        return nonEmptyRules.toArray(new String[nonEmptyRules.size()]);
    }

    public JComponent getEditorComponent() {
        return m_editorComponent;
    }

}
