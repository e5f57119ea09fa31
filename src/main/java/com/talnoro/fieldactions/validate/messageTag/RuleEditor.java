/*
 * Text area editor for rule paths, one per line, wrapped in a scroll pane with an optional titled
 * border. Every document change is re-announced as a TEXT_CHANGED_PROPERTY change on the editor
 * component. getRules reads the text back as trimmed non-blank lines.
 */
package com.talnoro.fieldactions.validate.messageTag;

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

	public RuleEditor(final String[] rules, String title) {
		// needNl adds a newline before each rule after the first non-blank one, so the text never
		// starts with a blank line. Blank rules are not written, but a blank between two rules
		// still adds a newline; for example {"a", " ", "b"} gives "a\n\nb".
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
            
            private void fireChanged(){
                // The old and new values differ, so the property change event is delivered for
                // every edit.
                m_editorComponent.firePropertyChange(TEXT_CHANGED_PROPERTY, true, false);
            }
        });
	}

	public String[] getRules() {
		final List<String> nonEmptyRules = new ArrayList<String>();
		
		// Splitting on newlines and trimming means blank lines and surrounding spaces never reach
		// the rules.
		for (String rule : m_jtaRules.getText().split("\n")) {
			final String trim = rule.trim();
			if (!trim.equals("")) {
				nonEmptyRules.add(trim);
			}
		}
		
		return nonEmptyRules.toArray(new String[nonEmptyRules.size()]);
	}
	
	public JComponent getEditorComponent() {
		return m_editorComponent;
	}
}
