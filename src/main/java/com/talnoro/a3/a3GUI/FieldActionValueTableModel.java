package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.gui.FieldActionTableModel;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.StringUtils;

/**
 * Specifies the necessary implementation of FieldActionTableModel
 */
public class FieldActionValueTableModel extends FieldActionTableModel
{
	/**
	 * Allows translation of the column titles
	 */
	public static final String VALUE = GHMessages.FieldActionValueTableModel_value;
	public static final String ACTION = GHMessages.FieldActionValueTableModel_action;
	
	private static final String ENABLE_DESCRIPTION = GHMessages.FieldActionValueTableModel_enableDescription;
	private static final String ACTION_DESCRIPTION = GHMessages.FieldActionValueTableModel_actionDescription;
	private static String VALUE_DESCRIPTION = GHMessages.FieldActionValueTableModel_valueDescription;

	private final TagDataStore tagDataStore;

	/**
	 * @param tagDataStore
	 */
	public FieldActionValueTableModel( TagDataStore tagDataStore )
	{
		this.tagDataStore = tagDataStore;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int columnIndex)
	{
		// Protect against different indexes being used due to inheritance changes
		if(columnIndex == 2)
		{
			return String.class;
		}

	    return super.getColumnClass(columnIndex);
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column)
	{
		if (column == 1)
		{
			return ACTION;
		}

		if (column == 2)
		{
			return VALUE;
		}

		return super.getColumnName(column);
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		// One extra column is added for the action value, which this model serves as column 2.
		return super.getColumnCount() + 1;
	}

	/**
	 * Returns the header tool tip for the given column.
	 */
	public String getColumnDescription(int column)
	{
        if (column == 0)
        {
            return ENABLE_DESCRIPTION;
        }
		if (column == 1)
		{
			return ACTION_DESCRIPTION;
		}
		if (column == 2)
		{
			return VALUE_DESCRIPTION;
		}
		return null;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column)
	{
		// Column 2 holds the action value
		
		if (column == 2)
		{
			FieldAction action = getFieldActionGroup().get(row);
			
			if (action instanceof EditableFieldAction)
			{
				String text = ((EditableFieldAction)action).getValue(); 
				
				Type type = null;
				try
				{
					// A node attribute that is not a Type leaves type null, which turns off the
					// binary truncation below.
					type = (Type)(getEditingNode().getAttribute(FieldActionObjectAttribute.TYPE));
				}
				catch (ClassCastException e)
				{
					// Do nothing, just leave type null
				}
				
				
				// If this is a binary edit field...
				if (type != null && 
					text.length() > 16 && 
					type.getType() == NativeTypes.BYTE_ARRAY.getType() &&
					!TagUtils.containsTags(text)) {
					// And a direct display of the text would slow things down
					// Show a truncated representation of the underlying data
					
					text = text.substring(0, 16) + "\u2026"; //$NON-NLS-1$
				}
				
				return text;
			}
			
			return action.toString();
		}
		
		return super.getValueAt(row, column);
	}

	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int row, int column)
	{
		// Column 2 holds the action value
		if (column == 2)
		{
			FieldAction action = getFieldActionGroup().get(row);
			
			// Don't allow an empty value to be set for actions of outer type 2.
			if(action.getOuterType() == FieldAction.STORE && aValue != null &&
			   aValue.toString().equals("")) {
				return;
			}
			
			if (action instanceof EditableFieldAction)
			{
				((EditableFieldAction)action).setValue(aValue.toString());
				
				// Actions of type 2 are cast to StoreAction, so that action type must always be a
				// StoreAction.
				if(action.getActionType() == 2) {
					// Let the store action create the default field name. 
					StoreAction store = (StoreAction)action;
					store.setDefaultActionName();
					
					// Add the store value to the tag data store if it hasn't already created
					// a tag with the same name.
					if(!this.tagDataStore.contains(aValue.toString())) {
						this.tagDataStore.newValue(aValue.toString(), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				
				// This update event makes the panel's listener write the action group back into
				// the editing node.
				fireTableCellUpdated(row, column);
			}
		}
		else
		{
			super.setValueAt(aValue, row, column);
		}
	}
      
    /**
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
		if (columnIndex == 2)
		{
			FieldAction action = getFieldActionGroup().get(rowIndex);
			if (action instanceof EditableFieldAction && ((EditableFieldAction)action).isEditable())
			{    
				String text = ((EditableFieldAction)action).getValue();
				
				Type type = null;
				try
				{
					type = (Type)(getEditingNode().getAttribute(FieldActionObjectAttribute.TYPE));
				}
				catch (ClassCastException e)
				{
					// do nothing
				}
				
				// Don't allow editing of large binary fields
				if (type != null && text.length() > 16 && type.getType() == NativeTypes.BYTE_ARRAY.getType()) {
					return false;
				}
				
				String value = StringUtils.getLine(text, 0);
				// Multi-line values can't be edited in the cell, because the one-line display
				// would drop every line after the first.
				return value.equals(text);
			}
			
			return false;
		}
			
		return super.isCellEditable(rowIndex, columnIndex);
	}
    
    /**
     * Sets the node that is being edited
     * @param editingNode the node being edited
     */
    public void setEditingNode(MessageFieldNode editingNode)
    {
    	super.setEditingNode(editingNode);
		try
		{
			// If the attribute is not a FieldActionGroup, the previous group stays in place, so
			// the table can still show the last node's actions.
			setFieldActionGroup((FieldActionGroup)editingNode.getAttribute(FieldActionObjectAttribute.FIELD_ACTION_GROUP));
		}
		catch (ClassCastException e)
		{
			// Do nothing, no field actions defined
		}
    }
}
