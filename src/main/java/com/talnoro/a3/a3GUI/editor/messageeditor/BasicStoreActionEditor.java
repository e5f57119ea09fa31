/*
 * Table cell editor on a plain text field whose popup trigger opens a menu of the store's mutable
 * tags; picking a tag replaces the text and commits the edit at once.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.tags.gui.components.TagMenuListener;
import com.talnoro.utils.genericGUI.PopupAdapter;

import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class BasicStoreActionEditor
extends DefaultCellEditor {

    public BasicStoreActionEditor(final TagDataStore store) {
    	this(store, new JTextField());
    }
    
	/**
	 * Private so that the same JTextField given to the superclass is also the one the popup
	 * listener reads and writes.
	 */
	private BasicStoreActionEditor(final TagDataStore store, final JTextField text) {
		super(text);

        getComponent().addMouseListener(new PopupAdapter() {

			@Override
			protected void popupPressed(MouseEvent e) {
				// Selecting everything shows that the chosen tag will replace the whole text.
				text.selectAll();

				TagMenu menu = new TagMenu(store, null , TagMenu.MUTABLE_ONLY);

				menu.addTagMenuListener(new TagMenuListener() {

					@Override
					public void tagSelected(String tagName) {
						text.setText(tagName);
						
						// Commits right after a tag is chosen, so no further keystroke is needed.
						BasicStoreActionEditor.this.stopCellEditing();
					}

					@Override
					public void dynamicTagSelected(String tagName, String startReferenceCharacters, String endReferenceCharacters) {
					}});
				menu.getPopupMenu().show(text, e.getX(), e.getY());
			}});
    }
}
