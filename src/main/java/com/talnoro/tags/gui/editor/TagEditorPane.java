/*
 * Shows a TagEditorPanel inside a generic dialog, either to edit an existing tag of the store or
 * to add a new one with an optional prefilled default value. Both entry points build a panel and
 * pass it to doPrompt, which wraps it in the dialog and lets OK through only when the panel
 * accepts its changes.
 */
package com.talnoro.tags.gui.editor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JDialog;

public class TagEditorPane {

	private final TagDataStore m_tagDataStore;
	private final String m_defaultValue;

	public enum Mode {
		EDIT,
		ADD
	}

	public TagEditorPane(TagDataStore tagDataStore){
		this(tagDataStore, null);
	}

	public TagEditorPane(TagDataStore tagDataStore, String defaultTagValue){
		m_tagDataStore = tagDataStore;
		m_defaultValue = defaultTagValue;
	}

	public void showEditDialog(Component parent, String name){
		final TagEditorPanel panel = new TagEditorPanel(m_tagDataStore, name, null);
		doPrompt(parent, panel, GHMessages.TagEditorPane_editTag);
	}

	/** opens a dialog to create a new tag
	 *
	 * @param parent a window or parent component that this dialog is opened over
	 * @return the tag name created.
	 */
	public String showAddDialog(Component parent){

        // A null name puts the panel in ADD mode. The created name is read back once doPrompt
        // returns, and it stays null unless applyChanges succeeded.
        final TagEditorPanel panel = new TagEditorPanel(m_tagDataStore, null, m_defaultValue);
        doPrompt(parent, panel, GHMessages.TagEditorPane_createTag);
        
        return panel.getTagNameCreated();
	}

	private void doPrompt(Component parent, final TagEditorPanel panel, String title) {
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JDialog dialog = new GHGenericDialog(GeneralGUIUtils.getWindowForParent(parent),
                title, 0, true){
	            @Override
				protected void onOK() {
	                // When the input is rejected, the base OK handling does not run, so the user's
	                // entries stay in the dialog for correction.
	                if (panel.applyChanges()){
	                    super.onOK();
	                }
	            }
	        };
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.pack();
        dialog.setVisible(true);

	}


}
