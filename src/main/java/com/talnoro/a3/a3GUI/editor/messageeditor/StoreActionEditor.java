/*
 * A store-action cell editor that can blank its text field on request. Before ending an edit whose
 * text contains a comma, it asks the user to confirm; any other edit goes straight to the base
 * class.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JTextField;

public class StoreActionEditor extends BasicStoreActionEditor
{

	public StoreActionEditor(TagDataStore tagDataStore)
	{
		super(tagDataStore);
	}

	/**
	 * Only true clears the field; false leaves the current text as it is.
	 */
	public void setOverWriteEditorValue(boolean overWriteValue)
	{
		if (overWriteValue)
		{
			((JTextField)getComponent()).setText("");
		}
	}

	@Override
	public boolean stopCellEditing()
	{
		// A comma in the entered text needs confirmation

		String textValue = (String)getCellEditorValue();

		if (textValue.indexOf(",") != -1)
		{
			// Ask to confirm
			int reply = GeneralGUIUtils.showConfirmWithCancel(GHMessages.StoreActionEditor_wantToCreateTagConfirmDialog, GHMessages.StoreActionEditor_confirmTagName, getComponent());

			// Returning false keeps the editor open, so both cancel and no leave the user editing;
			// yes falls through to the base commit.
			if ((reply == GeneralGUIUtils.CANCEL_OPTION) || (reply == GeneralGUIUtils.NO_OPTION))
			{
				return false;
			}
		}

		return super.stopCellEditing();
	}

}
