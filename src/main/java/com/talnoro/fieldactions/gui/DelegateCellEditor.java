/*
 * Gives the cell editor for a row and column.
 */
package com.talnoro.fieldactions.gui;

import javax.swing.table.TableCellEditor;

public interface DelegateCellEditor {
	public TableCellEditor getCellEditor(int row , int modColumn);

}
