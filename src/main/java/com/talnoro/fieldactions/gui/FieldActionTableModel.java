/*
 * Adapts a FieldActionGroup to a two-column table: column 0 is each action's enabled flag as an
 * editable Boolean, and column 1 is its read-only display name. Rows map one-to-one to positions
 * in the group. Until setFieldActionGroup is called the model reports no rows, and changing the
 * group fires a full data change so that views rebuild.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;

import javax.swing.table.AbstractTableModel;

/**
 * The table model for the field action group table.  This table model
 * shows the enabled state and the name of each action in a given
 * <code>FieldActionGroup</code>.
 *
 */
public class FieldActionTableModel extends AbstractTableModel {
	private FieldActionGroup m_fieldActionGroup = null;
	private MessageFieldNode m_editingNode = null;
		
	/**
	 * @return the node being edited
	 */
	public MessageFieldNode getEditingNode() {
		return m_editingNode;
	}

	/**
	 * @param editingNode the node being edited
	 */
	public void setEditingNode(MessageFieldNode editingNode) {
		this.m_editingNode = editingNode;
	}

	/**
	 * Get the <code>FieldActionGroup</code> that this table described.
	 * 
	 * @return a field action group
	 */
	public FieldActionGroup getFieldActionGroup() {
		return m_fieldActionGroup;
	}
	
	/**
	 * Set the <code>FieldActionGroup</code> that this table describes.
	 * 
	 * @param fieldActionGroup
	 *            The <code>FieldActionGroup</code>.
	 */
	public void setFieldActionGroup(FieldActionGroup fieldActionGroup) {
		this.m_fieldActionGroup = fieldActionGroup;
		this.fireTableDataChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValueAt(int row, int column) {
		if (column == 0) {
			// Rows index straight into the group, so this needs a non-null group; while it is null
			// getRowCount returns 0 and no cells are requested.
			FieldAction action = m_fieldActionGroup.get(row);
			return action.isEnabled();
		} else if (column == 1) {
			FieldAction action = m_fieldActionGroup.get(row);
			return this.getActionDisplayName(action);	
		}
		
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRowCount() {
		if (m_fieldActionGroup == null) {
			return 0;
		}
		
		return m_fieldActionGroup.size();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getColumnCount() {
		return 2;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return Boolean.class;
		} else if (columnIndex == 1) {
			return String.class;
		}
		
		return super.getColumnClass(columnIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValueAt(Object aValue, int row, int column) {
		if (column == 0) {
			FieldAction action = m_fieldActionGroup.get(row);		
			// Assumes column 0 always receives a Boolean. The update event is fired for any
			// column, even when nothing was changed.
			action.setEnabled((Boolean) aValue);
		}
		
		this.fireTableCellUpdated(row, column);		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 1) {
			return false;
		}
		
		return true;
	}
	
	void addFieldAction(int index, FieldAction action) {
		// The action is appended, then the actions that followed the index are moved behind it,
		// so the action ends up at the requested row.
		int count = m_fieldActionGroup.size();
		m_fieldActionGroup.add(action);
		for (int i = index; i < count; i++) {
			m_fieldActionGroup.add(m_fieldActionGroup.remove(index));
		}
		this.fireTableRowsInserted(index, index);
	}
	
	FieldAction remove(int index) {
		FieldAction action = m_fieldActionGroup.remove(index);
		this.fireTableRowsDeleted(index, index);
		
		return action;
	}
	
	private String getActionDisplayName(FieldAction action) {
	    // Falls back to the action's type name whenever no custom name is set, whether it is null
	    // or empty.
	    if (action.getName() == null || action.getName().equals("")) {
	        return action.getActionName();
	    }
	    
	    return action.getName();
	}
}
