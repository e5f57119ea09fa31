/*
 * Shows a non-editable combo box of mutable tag names next to an icon-only button that opens the
 * add-tag dialog and selects the name it returns. The constructor builds the layout, which creates
 * the combo box through getComboBox(), so the selection methods and dispose() can use the field
 * directly afterwards. Call dispose() to detach the combo box from the store's listeners.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.editor.TagEditorPane;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A panel holding a tag combo-box and a button for adding new tags.
 *
 */
public class TagComboBoxPanel extends JPanel{
	
	private static final long serialVersionUID = 1L;
	
	private final TagDataStore m_store;
	private TagComboBox m_wrappedComboBox;
	private JButton m_newButton;

	public TagComboBoxPanel(final TagDataStore store) {
		this.m_store = store;
		
		X_buildGUI();
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		getComboBox().setEnabled(enabled);
		X_getNewButton().setEnabled(enabled);
		getComboBox().repaint();
	}
	
	public void setSelectedTag(final String selectedTagName){
		// A null name becomes the empty string, which the combo box adds to its list if absent.
		m_wrappedComboBox.setSelectedTag(selectedTagName);
	}
	
	public String getSelectedTag(){
		return m_wrappedComboBox.getSelectedTag();
	}	
	
	public JComboBox getComboBox(){
		if(m_wrappedComboBox == null){
			m_wrappedComboBox = new TagComboBox(m_store, TagMenu.MUTABLE_ONLY, false);
		}	
		return m_wrappedComboBox;
	}
	
	
	private void X_buildGUI(){
		// Column 0 fills the spare width for the combo box and column 1 takes the button's
		// preferred width, in one row.
		final double[][] size = {{TableLayout.FILL,TableLayout.PREFERRED},{TableLayout.PREFERRED}};
		setLayout(new TableLayout(size));
		
		add(getComboBox(), "0,0");
		add(X_getNewButton(), "1,0");
	}
		
	private JButton X_getNewButton(){
		
		if(m_newButton == null){
			m_newButton = new JButton(new TagDialogAction());
		}
		
		return m_newButton;
	}
	
	private class TagDialogAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;

		public TagDialogAction(){
			super("", GeneralGUIUtils.getIcon("com/talnoro/tags/gui/images/newTag.png"));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final TagEditorPane pane = new TagEditorPane(m_store);
			final String newTagName = pane.showAddDialog(TagComboBoxPanel.this);
			// A null result means no tag was added, so the selection is left alone.
			if(newTagName != null){
				m_wrappedComboBox.setSelectedItem(newTagName);
			}
			
		}
		
	}

	public void dispose() {
		m_wrappedComboBox.dispose();
		
	}

}
