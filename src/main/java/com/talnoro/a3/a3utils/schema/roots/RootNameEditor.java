/*
 * Shows a combo box's current root in a label that cannot be edited. setItem displays the root's
 * title, or its id if it has none, with the raw value as the tooltip. getItem returns the last
 * non-empty item that was set. Action listeners are not kept, and the focus callbacks do nothing.
 */
package com.talnoro.a3.a3utils.schema.roots;

import com.talnoro.schema.Schema;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JLabel;

public class RootNameEditor implements ComboBoxEditor, FocusListener {

	protected JLabel m_editor;

	private Object m_oldValue;

	private final Schema m_schema;

	public RootNameEditor(Schema schema) {
		super();

		m_schema = schema;
		m_editor = new JLabel("");
		// 5-pixel left padding, empty on the other sides.
		m_editor.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	}

	@Override
	public Component getEditorComponent() {
		return m_editor;
	}

	@Override
	public void setItem(Object anObject) {

		// Null or empty items blank the label but leave m_oldValue unchanged.
		if ( (anObject == null) || anObject.toString().equals("")) {
			m_editor.setText("");
			m_editor.setToolTipText("");
			m_editor.setIcon(null);
		}
		else{
			String value = anObject.toString();
			m_editor.setToolTipText(value);
			setEditorValue(SchemaRootUtils.getRootRenderingString(m_schema, value));
			m_oldValue = anObject;
		}
	}

	protected void setEditorValue(String value) {
		m_editor.setText(value);
	}

	@Override
	public Object getItem() {
		return m_oldValue;
	}

	@Override
	public void selectAll() {
		// A label has no text to select, so this only requests focus.
		m_editor.requestFocus();
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	@Override
	public void addActionListener(ActionListener l) {
	}

	@Override
	public void removeActionListener(ActionListener l) {
	}

}
