/*
 * Hosts a ValueEditorPanel in a GHGenericDialog and keeps its OK button enabled only while the
 * panel's trimmed text is non-blank, re-checking on every insert, removal or attribute change of
 * the text document.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class ValueEditorDialog extends GHGenericDialog {
	private ValueEditorPanel m_panel;

	public ValueEditorDialog(Window parent, TagDataStore tagDataStore, String title, String message) throws HeadlessException {
		super(parent, title, 0, true);
		initUI(tagDataStore, message);
		// Packed after initUI so the dialog is sized around the panel just added.
		pack();
	}
	
	private void initUI(TagDataStore tagDataStore, String message) {
		m_panel = new ValueEditorPanel(tagDataStore, message);
		m_panel.getTextField().getDocument().addDocumentListener(new DocumentListener() {			
			@Override
			public void removeUpdate(DocumentEvent e) {
				X_setOKButtonState();
			}			
			@Override
			public void insertUpdate(DocumentEvent e) {
				X_setOKButtonState();
			}			
			@Override
			public void changedUpdate(DocumentEvent e) {
				X_setOKButtonState();
			}
		});
		getContentPane().add(m_panel, BorderLayout.CENTER);
		
		// Sets the initial state before any edit event arrives, so OK starts disabled while the
		// field is empty.
		X_setOKButtonState();
	}
	
	private void X_setOKButtonState() {
		getOKButton().setEnabled(StringUtils.isNotBlank(m_panel.getValue()));
	}
	
	public void setValue(String value) {
		m_panel.setValue(value);
	}
	
	public String getValue() {
		return m_panel.getValue();
	}
}
