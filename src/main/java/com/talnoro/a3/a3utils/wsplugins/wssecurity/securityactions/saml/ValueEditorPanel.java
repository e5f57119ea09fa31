/*
 * Lays out a message label above a tag-aware text field built from the given TagDataStore and
 * exposes the field's text trimmed; StringEditorUI and ValueEditorDialog both use it as their
 * editing surface.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareTextPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class ValueEditorPanel extends JPanel {
	private ScrollingTagAwareTextField m_valueField;

	public ValueEditorPanel(TagDataStore tagDataStore, String message) {
		super(new BorderLayout());
		X_initUI(tagDataStore, message);
	}

	private void X_initUI(TagDataStore tagDataStore, String message) {
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		m_valueField = new ScrollingTagAwareTextField(tagDataStore);
		// Fixes the preferred width at 200 pixels while keeping the field's own preferred height.
		m_valueField.setPreferredSize(new Dimension(200, m_valueField.getPreferredSize().height));
		
		add(new JLabel(message), BorderLayout.NORTH);
		add(m_valueField, BorderLayout.SOUTH);
	}
	
	public TagAwareTextPane getTextField() {
		return m_valueField.getTextComponent();
	}

	public void setValue(String value) {
		m_valueField.setText(value);
		// Non-blank values are fully selected, so "abc" selects 0 to 3 and typing replaces it;
		// blank values, including null, skip selection.
		if(StringUtils.isNotBlank(value)) {
			m_valueField.getTextComponent().setSelectionStart(0);
			m_valueField.getTextComponent().setSelectionEnd(value.length());
		}
	}

	public String getValue() {
		// Trimmed, so "  x " returns "x" and whitespace-only text reads as empty to the callers'
		// blank checks.
		return m_valueField.getText().trim();
	}
}
