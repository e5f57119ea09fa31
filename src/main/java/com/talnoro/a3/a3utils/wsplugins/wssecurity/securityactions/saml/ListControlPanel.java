/*
 * Provides a reusable Swing panel holding an editable list of items of type E, with a toolbar to
 * add, edit and delete them. Each kind of item is handled by a ListControlEditorUI. The panel
 * finds an item's editor by asking each editor in array order whether it supports the item, and
 * uses it for the icon, the edit button state and the edit dialog. Adding and editing both go
 * through X_showEditor, which either shows the editor's component in a modal dialog that closes
 * only when validate passes, or takes the editor's value at once. addMessages and editMessages
 * supply dialog titles at the same index as their editor.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.jidesoft.swing.JideSplitButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListControlPanel<E> extends JPanel {
	/**
	 * One instance serves every add and edit for its kind of item, and the panel always calls
	 * setValue before showing the component or reading getValue.
	 */
	static interface ListControlEditorUI {
		/**
		 * Returns the name of the object, to be shown in a "type chooser" in a
		 * combo-box for example
		 * @return the name of the object, to be shown in a "type chooser"
		 * combo for example
		 */
		String getName();

		/**
		 * Answers whether the given object is supported by this as an editor
		 * @param item the argument to test
		 * @return <code>true</code> iff the given object is supported by this
		 * as an editor
		 */
		boolean supports(Object item);

		/**
		 * Returns whether editing requires a modal dialog
		 * @return <code>true</code> iff the editing of a value of this type
		 * requires a modal dialog
		 */
		boolean requiresDialog();

		/**
		 * Returns the UI element for this type of object
		 * @return  the UI element for this type of object
		 */
		Component getComponent();

		/**
		 * Sets the editor value
		 * @param args  the editor value
		 */
		void setValue(Object args);

		/**
		 * Returns the value of the edit
		 * @return the value of the edit
		 */
		Object getValue();

		/**
		 * Returns an icon to decorate the list item with
		 * @return an icon to decorate the list item with
		 */
		Icon getIcon();

		/**
		 * Validates the editor ui
		 * @return <code>true</code> iff the editor ui validates
		 */
		boolean validate();
	}

	public static final String ADD_ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/add.png"; //$NON-NLS-1$
	public static final String EDIT_ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/edit.png"; //$NON-NLS-1$

	/**
	 * Used when an editor returns no icon.
	 */
	private static final Icon DEFAULT_ICON = GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/green.png"); //$NON-NLS-1$

	private JList m_list;
	private DefaultListModel m_model;
	private JButton m_editButton;
	private JButton m_deleteButton;
	/**
	 * Stays null when there is exactly one editor, which gets a plain add button instead.
	 */
	private JideSplitButton m_splitButton = null;
	private final ListControlEditorUI[] m_editors;
	private final String[] m_addMessages;
	private final String[] m_editMessages;
	/**
	 * Maps editor names to their add actions so a click on the split button's main part can run
	 * the last editor used. It exists only when the split button does.
	 */
	private Map<String, Action> m_actions;

	public ListControlPanel(String type, ListControlEditorUI[] editors, String[] addMessages, String[] editMessages) {
		super(new BorderLayout());
		m_editors = editors;
		m_addMessages = addMessages;
		m_editMessages = editMessages;

		X_initUI();
	}

	private void X_initUI() {
		JToolBar toolbar = X_createToolbar();
		m_list = X_createList();

		add(toolbar, BorderLayout.NORTH);
		add(new JScrollPane(m_list), BorderLayout.CENTER);
		X_setButtonState();
	}

	@SuppressWarnings("rawtypes")
	private JList X_createList() {
		m_model = new DefaultListModel();
		JList l = new JList(m_model);
		l.setCellRenderer(new DefaultListCellRenderer() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The superclass call sets the text from the item's toString and applies the
				// selection colours. The icon then comes from the item's editor, and items no
				// editor supports keep the default look.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				ListControlEditorUI editor = X_getEditorForValue((E) value);
				if (editor != null) {
					setIcon(X_getEditorIcon(editor));
				}
				return this;
			}
		});
		l.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				X_setButtonState();
			}
		});
		l.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click edits even when the edit button is disabled. For an editor that
				// needs no dialog, this replaces the item with a fresh value from that editor.
				if (e.getClickCount() == 2) {
					X_editSelectedItem();
				}
			}

		});
		return l;
	}

	private JToolBar X_createToolbar() {
		JButton addButton = null;
		// Exactly one editor gets a plain button bound to index 0. Any other count, including
		// zero, gets a split button.
		if (m_editors.length == 1) {
			addButton = new JButton(GeneralGUIUtils.getIcon("com.talnoro.a3", ADD_ICON)); //$NON-NLS-1$
			addButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					X_addItem(m_editors[0], m_addMessages[0]);
				}
			});
		} else {
			X_createSplitButton();
		}
		m_editButton = new JButton(GeneralGUIUtils.getIcon("com.talnoro.a3", EDIT_ICON)); //$NON-NLS-1$
		m_editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_editSelectedItem();
			}
		});

		m_deleteButton = new JButton(ImageRegistry.getImage(SharedImages.DELETE));
		m_deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_removeSelectedItem();
			}
		});

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		if (m_splitButton != null) {
			toolbar.add(m_splitButton);
		}
		if (addButton != null) {
			toolbar.add(addButton);
		}
		toolbar.add(m_editButton);
		toolbar.add(m_deleteButton);
		return toolbar;
	}

	private void X_createSplitButton() {
		m_splitButton = new JideSplitButton();
		m_splitButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button text is the name of the last editor used, so a click on the main part
				// repeats that kind of add. If two editors share a name, the later one's action is
				// kept in the map.
				Action action = m_actions.get(m_splitButton.getText());
				if (action != null) {
					action.actionPerformed(new ActionEvent(m_splitButton, 0, "")); //$NON-NLS-1$
				}
			}
		});
		m_actions = new HashMap<String, Action>();
		for (int i = 0; i < m_editors.length; i++) {
			final int ci = i;
			final ListControlEditorUI editor = m_editors[i];
			AbstractAction action = new AbstractAction(editor.getName(), X_getEditorIcon(editor)) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					X_addItem(editor, m_addMessages[ci]);
				}
			};
			m_splitButton.add(action);
			m_actions.put(editor.getName(), action);
		}
		// With no editors the split button has no text, so its main click finds no action.
		if (m_editors.length > 0) {
			X_setSelectedEditor(m_editors[0]);
		}
	}

	private void X_setSelectedEditor(ListControlEditorUI editor) {
		m_splitButton.setText(editor.getName());
		m_splitButton.setIcon(X_getEditorIcon(editor));
	}

	@SuppressWarnings("unchecked")
	private void X_setButtonState() {
		// Delete needs only a selection. Edit also needs the selected item's editor to require a
		// dialog, and it stays enabled when no editor supports the item.
		boolean enabled = !m_list.isSelectionEmpty();
		m_deleteButton.setEnabled(enabled);

		if (enabled) {
			ListControlEditorUI editor = X_getEditorForValue((E) m_list.getSelectedValue());
			if (editor != null) {
				enabled = editor.requiresDialog();
			}
		}
		m_editButton.setEnabled(enabled);
	}

	@SuppressWarnings("unchecked")
	private void X_addItem(ListControlEditorUI editor, String title) {
		// A null value means the dialog was cancelled, so nothing is added. Otherwise the new item
		// is selected and scrolled into view.
		E value = X_showEditor(editor, null, title);
		if (value != null) {
			m_model.addElement(value);
			m_list.setSelectedValue(value, true);
		}
		// The split button then defaults to this editor for its next click.
		if (m_splitButton != null) {
			X_setSelectedEditor(editor);
		}
	}

	private void X_removeSelectedItem() {
		// Any answer but Yes, including closing the dialog, cancels the delete.
		if (JOptionPane.showConfirmDialog(this, GHMessages.ListControlPanel_removeSelectItemConfirm, GHMessages.ListControlPanel_confirm, JOptionPane.YES_NO_OPTION) != 0) {
			return;
		}

		int index = m_list.getSelectedIndex();
		if (index > -1) {
			m_model.remove(index);
			index = GeneralGUIUtils.getIndexToSelectAfterDelete(m_model.size(), index);
			m_list.setSelectedIndex(index);
		}
	}

	@SuppressWarnings("unchecked")
	private void X_editSelectedItem() {
		int index = m_list.getSelectedIndex();
		if (index > -1) {
			E value = (E) m_model.get(index);

			ListControlEditorUI editor = X_getEditorForValue(value);
			if (editor != null) {
				// The editor's position in the array picks the matching edit title.
				int i = Arrays.asList(m_editors).indexOf(editor);
				value = X_showEditor(editor, value, m_editMessages[i]);
				if (value != null) {
					// Removing and re-adding at the same index replaces the item without moving
					// it, and it is selected again afterwards.
					m_model.remove(index);
					m_model.add(index, value);
					m_list.setSelectedIndex(index);
				}
			}

		}
	}

	private Icon X_getEditorIcon(ListControlEditorUI editor) {
		Icon i = editor.getIcon();
		if (i == null) {
			i = DEFAULT_ICON;
		}
		return i;
	}

	private ListControlEditorUI X_getEditorForValue(E value) {
		if (value != null) {
			for (ListControlEditorUI editor : m_editors) {
				if (editor.supports(value)) {
					return editor;
				}
			}
			return null;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private E X_showEditor(final ListControlEditorUI editor, E editValue, String title) {
		// Null prepares the editor for a new item, and a value loads that item for editing.
		editor.setValue(editValue);

		if (editor.requiresDialog()) {
			// The initializer block puts the editor's component in the dialog, sizes it and
			// centres it on this panel before it is shown.
			GHGenericDialog dlg = new GHGenericDialog(SwingUtilities.getWindowAncestor(this), title, 0, true) {
				{
					getContentPane().add(editor.getComponent(), BorderLayout.CENTER);
					pack();
					setLocationRelativeTo(ListControlPanel.this);
				}

				@Override
				protected void onOK() {
					// OK closes the dialog only when the editor validates, so an invalid entry
					// keeps it open.
					if (editor.validate()) {
						super.onOK();
					}
				}
			};
			// The dialog is modal, so this call blocks until it closes.
			dlg.setVisible(true);
			if (dlg.wasCancelled()) {
				return null;
			}
		}
		// Editors that need no dialog come straight here, so their value is taken with no user
		// input and no validate call.
		return (E) editor.getValue();
	}

	@SuppressWarnings("unchecked")
	public Collection<E> getSelectedItems() {
		// Builds a new list of every item in display order, not just the highlighted one, so
		// callers get a list separate from the model.
		List<E> l = new ArrayList<E>();
		ListModel model = m_list.getModel();
		for (int i = 0; i < model.getSize(); ++i) {
			l.add((E) model.getElementAt(i));
		}
		return l;
	}

	public boolean isEmpty() {
		return m_model.isEmpty();
	}

	/**
	 * Replaces the content with the given items, or leaves it empty on null. The first item is
	 * then selected so edit and delete can act on it.
	 */
	public void setSelectedItems(Collection<E> names) {
		clear();

		if (names != null) {
			for (E s : names) {
				m_model.addElement(s);
			}
		}

		X_setButtonState();
		if (m_model.size() > 0) {
			m_list.setSelectedIndex(0);
		}
	}

	@SuppressWarnings("unchecked")
	public void clear() {
		m_model.clear();
	}
}
