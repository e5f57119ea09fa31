/*
 * Adapts a GHTextComponent to a table cell editor. Each edit loads the cell value into the one
 * shared component as text. The value read back is the component's text, so edited values always
 * return as String.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTableCellEditor;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;

/**
 * A specialisation of <code>AbstractTableCellEditor</code> that supports a
 * <code>GHTextComponent</code> as the content.
 * <p>
 */
public class TagAwareCellEditor extends AbstractTableCellEditor {

	private final GHTextComponent component;

	/**
	 * Creates a new tag aware cell editor using the given text component.
	 */
	public TagAwareCellEditor(GHTextComponent component) {
		this.component = component;
		// The inner text component loses its border so it fits inside the cell outline.
		this.component.getTextComponent().setBorder(BorderFactory.createEmptyBorder());
		// Editing starts on a double click rather than a single one.
		setClickCountToStart(2);
	}

	@Override
	public void setCellEditorValue(Object value) {
		// A null cell value becomes null text rather than the string "null".
		component.setText(value != null ? value.toString() : null);
	}

	@Override
	public Object getCellEditorValue() {
		return component.getText();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		setCellEditorValue(value);
		// The same component serves every cell, so its text is reloaded from the value before it
		// is returned.
		return component.asComponent();
	}

	public void setOverWriteEditorValue(final boolean overWriteValue) {
		if ( overWriteValue ) {
			// True clears the text so typing replaces the value; false leaves the loaded text in
			// place.
			component.setText( null );
		}
	}
}
