/*
 * Runs a small Swing panel of add and remove buttons that edit two parallel lists, hostname
 * aliases and subsystem ids, where row i of one pairs with row i of the other. Adding reads both
 * text fields, rejects a pair that already exists, then appends to each model. Removing takes the
 * selection from the alias list and drops the same rows from both models. Button states are
 * recomputed on text edits, on selection changes in the subsystem id list and when the panel is
 * re-enabled. Both lists must already hold a HostnameAliasListModel and a SubsystemIdListModel,
 * since the casts below assume it.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * The actions button panel for the subsystem id panel.
 */
public class SubystemIdListControllers implements ListSelectionListener {
	protected final JTextField m_addValueHostnameAlias = new JTextField();
	protected final JTextField m_addValueSubsystemId = new JTextField();
	protected final JPanel buttonControlPanel = new JPanel();

	private final JButton m_addButton = new JButton(GHMessages.SubystemIdListControllerPanel_add);
	private final JButton m_removeButton = new JButton(GHMessages.SubystemIdListControllerPanel_remove);

	private final JList<String> m_hostnameAliasList;
	private final JList<String> m_subSysIdList;

	/**
	 * Create the panel of action button for sub system id panel.
	 */
	public SubystemIdListControllers(JList<String> hostnameAliasList,
			JList<String> subSysIdList) {
		m_hostnameAliasList = hostnameAliasList;
		m_subSysIdList = subSysIdList;
		// Button states are set once before any listener exists, so the initial add and remove
		// state matches the empty fields and the current selections.
		X_layout();
		X_setButtonStates();
		X_addButtonListeners();
		X_addTextFieldListener();
		// Only the subsystem id list reports selection changes here; selection changes in the
		// alias list alone do not recompute button states.
		m_subSysIdList.addListSelectionListener(this);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		X_setButtonStates();
	}

	/**
	 * Disabling turns all four controls off, while enabling recomputes the button rules instead of
	 * forcing both buttons on.
	 */
	protected void enableSubystemIdListControllerPanel(boolean enabled) {
		m_addValueHostnameAlias.setEnabled(enabled);
		m_addValueSubsystemId.setEnabled(enabled);
		m_addButton.setEnabled(enabled);
		m_removeButton.setEnabled(enabled);
		if (enabled) {
			X_setButtonStates();
		}
	}

	private void X_addButtonListeners() {
		ActionListener buttonListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == m_addButton) {
					X_doAdd();
				} else if (e.getSource() == m_removeButton) {
					X_doRemove();
				}
			}
		};
		m_addButton.addActionListener(buttonListener);
		m_removeButton.addActionListener(buttonListener);
	}

	/**
	 * Both fields share one check, so typing in either re-evaluates whether both are filled.
	 */
	private void X_addTextFieldListener() {
		m_addValueHostnameAlias.getDocument().addDocumentListener(new DocumentListener(){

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
		m_addValueSubsystemId.getDocument().addDocumentListener(new DocumentListener(){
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

	private void X_enableAddButton() {
		m_addButton.setEnabled(!StringUtils.isBlankOrNull(m_addValueHostnameAlias.getText())
				&& !StringUtils.isBlankOrNull(m_addValueSubsystemId.getText()));
	}

	private void X_layout() {
		// One column of preferred width; a fixed 85 row holding an empty panel pushes the remove
		// and add buttons down.
		double[][] tableLayout = { { TableLayout.PREFERRED }, { 85d,
				TableLayout.PREFERRED, TableLayout.PREFERRED } };
		buttonControlPanel.setLayout(new TableLayout(tableLayout));
		buttonControlPanel.add(new JPanel(), "0,0");
		buttonControlPanel.add(m_removeButton, "0,1");
		buttonControlPanel.add(m_addButton, "0,2");
		buttonControlPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	}

	/**
	 * The selection is read once before any removal, and the same ascending indices are applied to
	 * both models so pairs stay aligned.
	 */
	private void X_doRemove() {
		int selectedIndex = m_hostnameAliasList.getSelectedIndex();
		int[] selectedIndices = m_hostnameAliasList.getSelectedIndices();

		X_doRemoveFromOneList(m_hostnameAliasList, selectedIndex, selectedIndices);
		X_doRemoveFromOneList(m_subSysIdList, selectedIndex, selectedIndices);
	}

	private void X_doRemoveFromOneList(JList<String> list, int selectedIndex,
			int[] selectedIndices) {
		if (list.getModel() instanceof HostnameAliasListModel) {
			((HostnameAliasListModel) list.getModel())
					.removeHostnameAlias(selectedIndices);
		}
		else {
			((SubsystemIdListModel) list.getModel()).removeSubsystemIds(selectedIndices);
		}

		// Reselects the same row if it still exists, else the last row; with 5 rows, selecting 4
		// and removing it leaves 4 rows and selects row 3.
		int itemCount = list.getModel().getSize();

		if (itemCount == 0) {
			list.clearSelection();
		} else if (selectedIndex < itemCount) {
			list.setSelectedIndex(selectedIndex);
		} else {
			list.setSelectedIndex(itemCount - 1);
		}
	}

	/**
	 * Scans each occurrence of the alias and compares the subsystem id at that same row; with
	 * aliases [a,b,a] and ids [x,y,z], adding (a,z) checks row 0 (x), then row 2 (z), and finds
	 * the pair.
	 */
	private void X_doAdd() {
		// first, check if this mapping already exists in the list or not
		boolean mappingToAdd = true;
		int searchIndex = 0;
		while (mappingToAdd && searchIndex < m_hostnameAliasList.getModel().getSize()) {
			int foundIndex = ((HostnameAliasListModel)m_hostnameAliasList.getModel()).indexOf(m_addValueHostnameAlias.getText(), searchIndex);
			if (foundIndex == -1 ) {
				break;
			} else if (m_addValueSubsystemId.getText().equals(((SubsystemIdListModel)m_subSysIdList.getModel()).getElementAt(foundIndex))) {
				// match found. The mapping is there already.
				mappingToAdd = false;
				break;
			}
			// Resuming one past the last hit lets indexOf find the next duplicate alias, and the
			// loop stops on -1 or at the end.
			searchIndex = foundIndex + 1;
		}
		if (mappingToAdd) {
			((HostnameAliasListModel)m_hostnameAliasList.getModel()).addHostnameAlias(m_addValueHostnameAlias.getText());
			// Each list selects its new last row, so the added pair is highlighted in both lists.
			m_hostnameAliasList.setSelectedIndex(m_hostnameAliasList.getModel().getSize() - 1);
			((SubsystemIdListModel)m_subSysIdList.getModel()).addSubsystemId(m_addValueSubsystemId.getText());
			m_subSysIdList.setSelectedIndex(m_subSysIdList.getModel().getSize() - 1);
		} else {
			// found already.
			String errorMsg = MessageFormat.format(GHMessages.ConnectionPanel_hostnameAliasSubsystemIdMappingExists, m_addValueHostnameAlias.getText(), m_addValueSubsystemId.getText());
			// The error dialog appears only when the formatted message is not blank.
			if (!StringUtils.isBlankOrNull(errorMsg)){
				GHExceptionDialog.Builder error = new GHExceptionDialog.Builder(errorMsg);
				error.title(GHMessages.ConnectionPanel_unableToAddAliasSubsystemIdMapping);
				GHExceptionDialog.showDialog(error);
			}
		}
	}

	private void X_setButtonStates() {
		X_enableAddButton();
		// Remove needs a selection in both lists, while add needs both text fields non-blank.
		m_removeButton.setEnabled(m_hostnameAliasList.getSelectedValuesList().size() != 0
				&& m_subSysIdList.getSelectedValuesList().size() != 0);
	}
}
