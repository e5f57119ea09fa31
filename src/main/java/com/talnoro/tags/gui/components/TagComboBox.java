package com.talnoro.tags.gui.components;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.EventComboBoxModel;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.gui.UserTagListCellRenderer;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.event.MouseEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A combo-box for listing tag names.
 * <p>
 * <code>WARNING TagComboBox must be {@link #dispose disposed}</code>
 * </p>
 *
 */
public final class TagComboBox extends JComboBox implements TagDataStoreListener {

	/**
	 * Source list behind the sorted model, so adds and removes here update the displayed list, and
	 * its own order does not matter.
	 */
	private final EventList<String> m_tags = new BasicEventList<>();
	private final TagDataStore m_tds;

	/**
	 * @param tds
	 *          the data store of tag names
	 * @param filter
	 *          the tag filter to apply when reading tag names from <code>tds</code>
	 * @param editable
	 *          The editable property of the combo box is dictated by this boolean value.
	 */
	public TagComboBox(final TagDataStore tds, final TagMenu.TagFilter filter, final boolean editable) {
		m_tds = tds;

		setModel(X_createModel(tds, filter));

		setRenderer(new UserTagListCellRenderer(tds, this));

		setEditable(editable);
		setEditor(new BasicComboBoxEditor());
		getEditor().getEditorComponent().addMouseListener(new PopupAdapter() {
			@Override
			protected void popupPressed(final MouseEvent e) {
				// do not update the underlying model, just the UI text field (it will be commited later)
				final JTextField textField = (JTextField) getEditor().getEditorComponent();

				final TagMenu tagMenu = new TagMenu(m_tds,textField.getText(),filter);
				tagMenu.addTagMenuListener(new TagMenuListener() {
					@Override
					public void tagSelected(final String tagName) {
						textField.setText(tagName);
					}

					@Override
					public void dynamicTagSelected(final String tagName, final String startReferenceCharacters, final String endReferenceCharacters) {
						// No dynamic tag is expected in this menu; reaching this throws.
						throw new AssertionError();
					}
				});
				tagMenu.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
			}
		});
		// The store keeps this listener until dispose is called.
		tds.addTagDataStoreListener(this);
	}

	public void dispose() {
		m_tds.removeTagDataStoreListener(this);
	}

	/**
	 * Delegate implementation.
	 *
	 * @param l
	 *          the document listener object
	 *
	 * @see javax.swing.text.Document#addDocumentListener(javax.swing.event.DocumentListener)
	 */
	public void addDocumentListener( final DocumentListener l ) {
		((JTextField)getEditor().getEditorComponent()).getDocument().addDocumentListener(l);
	}

	/**
	 * Delegate implementation.
	 *
	 * @param l
	 *          the document listener object
	 *
	 * @see javax.swing.text.Document#removeDocumentListener(javax.swing.event.DocumentListener)
	 */
	public void removeDocumentListener( final DocumentListener l ) {
		((JTextField)getEditor().getEditorComponent()).getDocument().removeDocumentListener(l);
	}

	@Override
	public void setSelectedItem(final Object anObject) {
		// Drops the empty entry that setSelectedTag adds for null once a real item is selected.
		if (!"".equals(anObject) && m_tags.contains("")) { //$NON-NLS-1$//$NON-NLS-2$
			m_tags.remove("");  //$NON-NLS-1$
		}
		super.setSelectedItem(anObject);
	}

	/**
	 * No duplicate check here, unlike the other add paths.
	 */
	public void addTagName(final String item) {
		m_tags.add(item);
	}

	protected void setSelectedTag(final String selectedTagName) {
		String name = selectedTagName;
		// Null is mapped to "" so it can be listed and selected.
		if (name == null) {
			name = "";
		}
		// Names not in the store are added so the selection appears in the list, without
		// duplicates.
		if (!m_tags.contains(name)) {
			m_tags.add(name);
		}

		setSelectedItem(name);
	}

	protected String getSelectedTag() {
		final Object o = getSelectedItem();
		if (o != null) {
			return o.toString();
		}
		// Never returns null; "" when nothing is selected.
		return "";
	}

//== Implementation ====================================================================================================

	private ComboBoxModel X_createModel(final TagDataStore tds, final TagMenu.TagFilter filter) {
		m_tags.addAll(TagDataStores.getNames(tds, filter));
		final SortedList<String> sortedList = new SortedList<>(m_tags, LocaleSensitiveStringComparator.get());
		return new EventComboBoxModel(sortedList);
	}

	@Override
	public void tagDataChanged(final TagDataStoreEvent event) {
		final String tagName = event.getName();
		if (event.getType() == TagDataStoreEvent.TagDataStoreEventType.VALUE_ADDED) {
			// Ignores names already listed.
			if (!m_tags.contains(tagName)) {
				m_tags.add(tagName);
			}
		} else if (event.getType() == TagDataStoreEvent.TagDataStoreEventType.VALUE_REMOVED) {
			if (m_tags.contains(tagName)) {
				final Object selectedItem = getSelectedItem();
				// Editable combos always drop the name. Non-editable ones keep it while it is the
				// current selection or nothing is selected.
				if (isEditable() || (selectedItem != null && !selectedItem.equals(tagName)) ) {
					m_tags.remove(tagName);
				}
			}
		}
		repaint();
	}
}
