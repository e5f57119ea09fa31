/*
 * Provides add, remove and edit buttons and a text field that drive a JList whose model must be an
 * ItemListModel. The model is cast to that type on every action. The text field and
 * buttonControlPanel are protected so an enclosing panel can place them. Selection changes and
 * mouse clicks on the list recompute which buttons are enabled and copy a single selected item
 * into the field. Button clicks send the field text or the selected indices to the model's add,
 * remove and edit methods, then adjust the selection.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.StringUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ItemListControllers implements ListSelectionListener, MouseListener
{

	/**
	 * Serves both as input for a new item and as the editor for the single selected item.
	 */
	protected final JTextField m_addNewItem = new JTextField();
	protected final JPanel buttonControlPanel = new JPanel();

	private final JButton m_addButton = new JButton(GHMessages.ItemListController_add);
	private final JButton m_removeButton = new JButton(GHMessages.ItemListController_remove);
	private final JButton m_editButton = new JButton(GHMessages.ItemListController_edit);

	/**
	 * Its model must be an ItemListModel, otherwise every action fails with a ClassCastException.
	 */
	private final JList<String> m_itemList;

	 /**
	  * Buttons are laid out and their states set before this object registers on the list, so the
	  * initial state reflects the list's current selection.
	  */
	 public ItemListControllers(JList<String> itemList, int buttonControlHeight){
		m_itemList = itemList;
		X_layout(buttonControlHeight);
		X_setButtonStates();
		X_addButtonListeners();
		X_addTextFieldListener();

		m_itemList.addListSelectionListener(this);
		m_itemList.addMouseListener(this);
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		// Fires for every selection change, including programmatic ones made after add or remove,
		// so the field follows the new selection.
		X_setButtonStates();
		X_setNewItemText();
	}

	protected void enableItemListControllerPanel(boolean enabled)
	{
		m_addNewItem.setEnabled(enabled);
		m_addButton.setEnabled(enabled);
		m_removeButton.setEnabled(enabled);
		m_editButton.setEnabled(enabled);
		// Enabling does not turn every button on; states are recomputed from the selection and
		// field text.
		if (enabled){
			X_setButtonStates();
		}
	}

	private void X_addButtonListeners()
	{
		// One shared listener dispatches on the event source to pick the action.
		final ActionListener buttonListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == m_addButton){
					X_doAdd();
				} else if (e.getSource() == m_removeButton){
					X_doRemove();
				} else if (e.getSource() == m_editButton){
					X_doEdit();
				}
			}
		};

		m_addButton.addActionListener(buttonListener);
		m_removeButton.addActionListener(buttonListener);
		m_editButton.addActionListener(buttonListener);
	}

	private void X_addTextFieldListener()
	{
		// Every insert, removal or attribute change in the field re-evaluates the add button.
		m_addNewItem.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				X_enableAddButton();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				X_enableAddButton();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				X_enableAddButton();
			}
		});
	}

	private void X_enableAddButton()
	{
		// The duplicate check uses exact string equality, so "abc" can still be added when "ABC"
		// is present.
		final boolean itemToAddExists = ((ItemListModel)m_itemList.getModel()).indexOf(m_addNewItem.getText()) != -1;
		m_addButton.setEnabled(!StringUtils.isBlankOrNull(m_addNewItem.getText()) && !itemToAddExists);
		// An empty tooltip clears a duplicate warning left by earlier text.
		String toolTip = "";
		if(itemToAddExists){
			toolTip = MessageFormat.format(GHMessages.ItemListController_newItemExists, m_addNewItem.getText());
		}
		m_addNewItem.setToolTipText(toolTip);
	}

	private void X_layout(int buttonControlHeight)
	{
		// The first row is a spacer of the given height, filled by an empty panel, that pushes the
		// buttons down. Remove, edit and add then stack beneath it at preferred size.
		final double[][] tableLayout = new double[][] {
				{ TableLayout.PREFERRED },  // Columns
				{ buttonControlHeight, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } };  // Rows
		buttonControlPanel.setLayout(new TableLayout(tableLayout));
		buttonControlPanel.add(new JPanel(), "0,0");
		buttonControlPanel.add(m_removeButton, "0,1");
		buttonControlPanel.add(m_editButton, "0,2");
		buttonControlPanel.add(m_addButton, "0,3");
		// Leaves a 5-pixel gap between the list and the buttons.
		buttonControlPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	}

	private void X_doRemove()
	{
		// JList reports the lowest selected index, and the index array in ascending order, which
		// removeItems relies on.
		final int selectedIndex = m_itemList.getSelectedIndex();
		final int[] selectedIndices = m_itemList.getSelectedIndices();
		X_doRemoveFromOneList(m_itemList, selectedIndex, selectedIndices);
	}

	private void X_doRemoveFromOneList(JList<String> list, int selectedIndex, int[] selectedIndices)
	{
		((ItemListModel)list.getModel()).removeItems(selectedIndices);

		// The selection stays near the removed rows. With 5 items and 2 and 3 removed, 3 remain
		// and index 2 is reselected. With 3 and 4 removed, 3 is not below 3, so the last item,
		// index 2, is selected.
		final int itemCount = list.getModel().getSize();
		if (itemCount == 0){
			list.clearSelection();
		} else 	if (selectedIndex < itemCount){
			list.setSelectedIndex(selectedIndex);
		} else{
			list.setSelectedIndex(itemCount - 1);
		}
	}

	private void X_doAdd()
	{
		((ItemListModel)m_itemList.getModel()).addItem(m_addNewItem.getText());
		// New items are appended, so selecting the last index selects the added item. The
		// resulting selection event copies it into the field, which disables add because the item
		// now exists.
		m_itemList.setSelectedIndex(m_itemList.getModel().getSize() - 1);
	}

	private void X_doEdit()
	{
		((ItemListModel)m_itemList.getModel()).editItem(m_addNewItem.getText(), m_itemList.getSelectedIndex());
		X_enableAddButton();
	}

	private void X_setButtonStates()
	{
		X_enableAddButton();
		// Remove works on any non-empty selection, but edit needs exactly one item because it
		// replaces a single index.
		m_removeButton.setEnabled(m_itemList.getSelectedValuesList().size() != 0);
		m_editButton.setEnabled(m_itemList.getSelectedValuesList().size() == 1);
	}

	protected void X_setNewItemText()
	{
		// The field is filled only for a single selection. Its text is then selected and focused,
		// so typing replaces it.
		if(m_editButton.isEnabled()){
			m_addNewItem.setText(((ItemListModel)m_itemList.getModel()).getElementAt(m_itemList.getSelectedIndex()));
		}
		m_addNewItem.selectAll();
		m_addNewItem.requestFocusInWindow();
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Clicking an already-selected item raises no selection event, so this repopulates the
		// field after the user has typed over it.
		X_setNewItemText();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{}

	@Override
	public void mouseReleased(MouseEvent e)
	{}

	@Override
	public void mouseEntered(MouseEvent e)
	{}

	@Override
	public void mouseExited(MouseEvent e)
	{}
}
