/*
 * Keeps two parallel string lists in step, where the hostname alias and subsystem id at the same
 * index form one mapping. Two text fields feed the add and edit actions, which append to or
 * overwrite that index in both lists' ItemListModel, while remove deletes the alias list's
 * selected indices from both. Button states are recomputed on every text change and on selection
 * changes in the subsystem id list, and a single selected pair is copied back into the text
 * fields. Both lists must use ItemListModel, since every action casts to it.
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

/**
 * Controls a list of <hostname:alias (subsystem Id:)(host override)> value
 * pairs, manipulated as two aligned JLists
 */
public class SubsysHostMappingControllers implements ListSelectionListener,
		MouseListener {

	protected final JTextField m_addValueHostnameAlias = new JTextField();
	protected final JTextField m_addValueSubsystemId = new JTextField();
	protected final JPanel buttonControlPanel = new JPanel();
	private final JButton m_addButton = new JButton(
			GHMessages.SubystemIdListControllerPanel_add);
	private final JButton m_removeButton = new JButton(
			GHMessages.SubystemIdListControllerPanel_remove);
	private final JButton m_editButton = new JButton(
			GHMessages.SubystemIdListControllerPanel_edit);
	private final JList<String> m_hostnameAliasList;
	private final JList<String> m_subSysIdList;

	/**
	 * The lists are assigned before layout and setButtonStates run, because enableAddButton reads
	 * both models. Only the subsystem id list drives selection events; clicks on either list
	 * refill the text fields.
	 */
	public SubsysHostMappingControllers(
			final JList<String>  hostnameAliasList, 
			final JList<String>  subSysIdList) {
		
		m_hostnameAliasList = hostnameAliasList;
		m_subSysIdList = subSysIdList;
		
		layout();
		setButtonStates();
		addButtonListeners();
		addTextFieldListener();

		m_subSysIdList.addListSelectionListener(this);
		m_hostnameAliasList.addMouseListener(this);
		m_subSysIdList.addMouseListener(this);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Button states are set first because setNewMappingTexts decides whether to copy by
		// reading the edit button's enabled state.
		setButtonStates();
		setNewMappingTexts();
    }
	
	/**
	 * On enabling, setButtonStates narrows add, remove and edit back to what the text and
	 * selections allow, so edit is not left on with nothing selected.
	 */
	protected void enableSubsysHostMappingControllersPanel(final boolean enabled) {
	    m_addValueHostnameAlias.setEnabled(enabled);
	    m_addValueSubsystemId.setEnabled(enabled);
	    m_addButton.setEnabled(enabled);
	    m_removeButton.setEnabled(enabled);
	    m_editButton.setEnabled(enabled);
	    
	    if (enabled) {
	        setButtonStates();
	    }
	}

	private void addButtonListeners() {
		// One listener serves all three buttons and dispatches by comparing the event source by
		// identity.
		ActionListener buttonListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == m_addButton) {
					doAdd();
				} else if (e.getSource() == m_removeButton) {
					doRemove();
				} else if (e.getSource() == m_editButton) {
					doEdit();
				}
			}
		};
		m_addButton.addActionListener(buttonListener);
		m_removeButton.addActionListener(buttonListener);
		m_editButton.addActionListener(buttonListener);
	}

	// enables the add button depending on whether the current input could be
	// added or not
	private void addTextFieldListener() {
		m_addValueHostnameAlias.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void changedUpdate(DocumentEvent e) {
						enableAddButton();
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						enableAddButton();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						enableAddButton();
					}
				});

		m_addValueSubsystemId.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void changedUpdate(DocumentEvent e) {
						enableAddButton();
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						enableAddButton();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						enableAddButton();
					}
				});
	}

	/**
	 * Add is allowed only when both fields are non-blank and the exact pair is not already listed.
	 * With aliases [A, B], ids [1, 2] and input A/1, the pair exists, so add is disabled and both
	 * fields get the formatted tooltip.
	 */
	private void enableAddButton() {
		m_addButton
				.setEnabled(!StringUtils.isBlankOrNull(m_addValueHostnameAlias
						.getText())
						&& !StringUtils
								.isBlankOrNull(m_addValueSubsystemId.getText())
						&& !isNewMappingExists());

		String toolTip = "";
		if (isNewMappingExists()) {
			toolTip = MessageFormat.format(
					GHMessages.ConnectionPanel_hostnameAliasSubsystemIdMappingExists,
					m_addValueHostnameAlias.getText(),
					m_addValueSubsystemId.getText());
		}
		m_addValueHostnameAlias.setToolTipText(toolTip);
		m_addValueSubsystemId.setToolTipText(toolTip);

	}

	private void layout() {
		// One column and four rows; the first row is an empty 150-pixel spacer that pushes the
		// remove, edit and add buttons down.
		double[][] tableLayout = { { TableLayout.PREFERRED }, // X
				{ 150, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } }; // Y
		buttonControlPanel.setLayout(new TableLayout(tableLayout));
		buttonControlPanel.add(new JPanel(), "0,0");
		buttonControlPanel.add(m_removeButton, "0,1");
		buttonControlPanel.add(m_editButton, "0,2");
		buttonControlPanel.add(m_addButton, "0,3");
		buttonControlPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	}

	private void doRemove() {
		// Indices come from the alias list only and are applied to both lists, which relies on the
		// two lists staying index-aligned.
		int selectedIndex = m_hostnameAliasList.getSelectedIndex();
		int[] selectedIndices = m_hostnameAliasList.getSelectedIndices();
		doRemoveFromOneList(m_hostnameAliasList, selectedIndex, selectedIndices);
		doRemoveFromOneList(m_subSysIdList, selectedIndex, selectedIndices);
	}

	private void doRemoveFromOneList(JList<String> list, int selectedIndex,
			int[] selectedIndices) {
		((ItemListModel) list.getModel()).removeItems(selectedIndices);

		// The old first selected index is reselected if still valid, else the last item. With 5
		// items, index 4 selected and removed, 4 items remain, 4 < 4 fails, so index 3 is
		// selected.
		int itemCount = list.getModel().getSize();
		if (itemCount == 0) {
			list.clearSelection();
		} else if (selectedIndex < itemCount) {
			list.setSelectedIndex(selectedIndex);
		} else {
			list.setSelectedIndex(itemCount - 1);
		}

	}

	private void doAdd() {
		((ItemListModel) m_hostnameAliasList.getModel())
				.addItem(m_addValueHostnameAlias.getText());
		// Selecting the new last row of the subsystem id list fires valueChanged, which refreshes
		// buttons and copies the new pair into the fields.
		m_hostnameAliasList.setSelectedIndex(m_hostnameAliasList.getModel()
				.getSize() - 1);

		((ItemListModel) m_subSysIdList.getModel())
				.addItem(m_addValueSubsystemId.getText());
		m_subSysIdList.setSelectedIndex(m_subSysIdList.getModel().getSize() - 1);
	}

	/**
	 * Each list is edited at its own selected index; edit is enabled only when each list has
	 * exactly one selection.
	 */
	private void doEdit() {
		((ItemListModel) m_hostnameAliasList.getModel()).editItem(
				m_addValueHostnameAlias.getText(),
				m_hostnameAliasList.getSelectedIndex());
		((ItemListModel) m_subSysIdList.getModel()).editItem(
				m_addValueSubsystemId.getText(),
				m_subSysIdList.getSelectedIndex());
		enableAddButton();
	}

	// depending on state of list selections, enable/disable remove, edit and add buttons
	private void setButtonStates() {
		enableAddButton(); // N.B. this is the only button that can be enabled depending on what's in
								// the text fields, and not just the list selection state.
		m_removeButton.setEnabled(m_hostnameAliasList.getSelectedValuesList().size() != 0 &&
				m_subSysIdList.getSelectedValuesList().size() != 0);
		m_editButton.setEnabled(m_hostnameAliasList.getSelectedValuesList().size() == 1 &&
				m_subSysIdList.getSelectedValuesList().size() == 1);
	}

	/**
	 * Walks every occurrence of the typed alias via indexOf from startIndex and tests whether the
	 * id at the same index equals the typed id. Aliases [A, B, A], ids [1, 2, 3], input A/3: index
	 * 0 has id 1, so the search resumes at 1, finds index 2 with id 3, and returns true. Matching
	 * uses String.equals, so it is case-sensitive.
	 */
	private boolean isNewMappingExists() {
		boolean mappingToAdd = true;
		int startIndex = 0;

		while (mappingToAdd && startIndex < m_hostnameAliasList.getModel().getSize()) {
			int foundIndex = ((ItemListModel) m_hostnameAliasList.getModel()).indexOf(m_addValueHostnameAlias.getText(),
					startIndex);
			if (foundIndex == -1) {
				break;
			}

			if (m_addValueSubsystemId.getText().equals(((ItemListModel) m_subSysIdList.getModel()).getElementAt(foundIndex))) {
				mappingToAdd = false;
				break;
			}

			startIndex = foundIndex + 1;
		}
		return !mappingToAdd;
	}

	// if one of the list items has been selected, copy the values in
	// the corresponding text field
	private void setNewMappingTexts() {
		// Copies only when exactly one pair is selected, as the edit button state shows.
		if (m_editButton.isEnabled()) {
			m_addValueHostnameAlias.setText(((ItemListModel) m_hostnameAliasList.getModel())
					.getElementAt(m_hostnameAliasList
							.getSelectedIndex()));
			m_addValueSubsystemId.setText(((ItemListModel) m_subSysIdList.getModel())
					.getElementAt(m_subSysIdList.getSelectedIndex()));
		}

		// select the entire contents of both text fields and set cursor focus
		// in the hostname alias text field
		m_addValueHostnameAlias.selectAll();
		m_addValueSubsystemId.selectAll();
		m_addValueHostnameAlias.requestFocusInWindow();
	}

	/**
	 * Clicking an already selected row fires no selection change, so this refreshes the fields
	 * after the user has typed over them.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// On a mouse click, if the cursor has landed on one of the list items, the
		// corresponding values should appear in the text fields below the list.
		setNewMappingTexts();
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

}
