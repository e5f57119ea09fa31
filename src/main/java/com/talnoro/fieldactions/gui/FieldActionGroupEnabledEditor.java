/*
 * Table cell editor for a field action group's enabled state, shown as a three-state button. A
 * value carries the button state in and out as a FieldActionGroupEnabledValue, and any state
 * change ends the edit at once, so one click commits.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.utils.genericGUI.jtreetable.AbstractTableCellEditor;
import com.talnoro.utils.genericGUI.threestatebutton.ThreeStateButton;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTable;

public class FieldActionGroupEnabledEditor extends AbstractTableCellEditor implements ItemListener {

	private final ThreeStateButton m_button;
	
	public FieldActionGroupEnabledEditor() {
		super();
		m_button = new ThreeStateButton();
		m_button.addItemListener( this );
	}
	
	@Override
	public void itemStateChanged(final ItemEvent e) {
		// A single click commits the edit with no separate confirm step.
		stopCellEditing();
	}
	
	@Override
	public void setCellEditorValue(final Object value) {
		super.setCellEditorValue(value);
		// The value must be a FieldActionGroupEnabledValue; any other type fails the cast.
		final int state = ((FieldActionGroupEnabledValue)value).getState();
		m_button.setState(state);
	}

	@Override
	public Object getCellEditorValue() {
		// Builds a new value from the button's current state on every call.
		return new FieldActionGroupEnabledValue(m_button.getState());
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
		// Loads the cell value into the shared button before handing it to the table.
		setCellEditorValue(value);
		return m_button;
	}

}
