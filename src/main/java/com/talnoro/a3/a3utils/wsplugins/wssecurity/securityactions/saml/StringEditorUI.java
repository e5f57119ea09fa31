/*
 * Adapts one ValueEditorPanel to the ListControlPanel editor contract for String values, pairing
 * it with a display name and an optional icon. Values pass into and out of the panel unchanged
 * apart from null handling and the panel's trimming, and validate rejects blank text with an error
 * dialog shown over the panel.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public class StringEditorUI implements ListControlPanel.ListControlEditorUI {
	private final String m_name;
	private final ValueEditorPanel m_editor;
	private final Icon m_icon;
	
	public StringEditorUI(String name, String message, TagDataStore tagDataStore) {
		this(name, message, null, tagDataStore);
	}
	
	public StringEditorUI(String name, String message, Icon icon, TagDataStore tagDataStore) {
		m_name = name;
		m_editor = new ValueEditorPanel(tagDataStore, message);
		m_icon = icon;
	}
	
	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public boolean supports(Object value) {
		return value instanceof String;
	}
	
	@Override
	public boolean requiresDialog() {
		return true;
	}

	@Override
	public Component getComponent() {
		return m_editor;
	}

	@Override
	public void setValue(Object value) {
		// Null becomes an empty string so the panel never receives null; any other object is shown
		// through its toString.
		m_editor.setValue(value == null ? "" : value.toString());
	}

	@Override
	public Object getValue() {
		return m_editor.getValue();
	}

	@Override
	public boolean validate() {
		// The panel returns trimmed text, so whitespace-only input fails as well; m_name is
		// substituted into the message pattern.
		if(StringUtils.isBlank(m_editor.getValue())) {
			JOptionPane.showMessageDialog(getComponent(), MessageFormat.format(GHMessages.StringEditorUI_notBlank, m_name), GHMessages.StringEditorUI_error, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}

	@Override
	public Icon getIcon() {
		return m_icon;
	}
}
