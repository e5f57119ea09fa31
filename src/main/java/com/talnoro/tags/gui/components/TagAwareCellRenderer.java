/*
 * Renders table cells with one shared read-only tag-aware field, refilled for each cell and
 * returned as the rendering component. FieldAction values get special text and their own enabled
 * state. Other values show their toString, with the table's selection or normal colours applied.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer that shows cell values in a non editable tag aware text field
 * using the specified tag data store.
 * <p>
 */
public class TagAwareCellRenderer extends ScrollingTagAwareTextField implements TableCellRenderer {

	public TagAwareCellRenderer(TagDataStore tagDataStore) {
		super(tagDataStore);
		setBorder(BorderFactory.createEmptyBorder());
	}


	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		FieldAction fieldAction = null;
		if (value instanceof FieldAction) {
			fieldAction = (FieldAction) value;
		}
		
		if (value == null) {
			this.setText("");
		}
		else if (fieldAction != null && fieldAction.getActionType() != 0) {
			this.setText(fieldAction.getDescription());
		} else {
			this.setText(value.toString());
		}

		this.setEditable(false);
		
		boolean setBackground = true;
		// For a FieldAction the enabled state follows the action, and an unselected cell does not
		// receive the table background.
		if (fieldAction != null) {
			//setting the value to be enabled / disabled.
			this.setEnabled(fieldAction.isEnabled());
			setBackground = false;
		} else {
			this.setEnabled(true);
		}

		if(isSelected) {
			// Selected cells take the table's selection colours through the inner pane's
			// overrideColours; unselected cells take the table's foreground.
			getTextComponent().overrideColours(table.getSelectionBackground(), table.getSelectionForeground());
		} else {
			this.setForeground(table.getForeground());
			if (setBackground) {
				this.setBackground(table.getBackground());
			}
		}
			

		return this;
	}


}
