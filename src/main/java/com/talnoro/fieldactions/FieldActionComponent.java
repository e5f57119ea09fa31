/*
 * Base Swing panel for editing one FieldAction, holding the action, a tag store and a list of
 * editor listeners. Subclasses call fireEditorChanged when their content changes. They override
 * stopEditing, isEditing and cancelEditing when they hold pending edits. The defaults describe a
 * component that never holds any.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * Abstract base class for extensible field actions.
 */
public abstract class FieldActionComponent extends JPanel {

		private final TagDataStore m_store;
		private final FieldAction m_fieldAction;
		private final List<FieldActionEditorListener> m_listeners = new ArrayList<FieldActionEditorListener>();

		/**
		 * Creates a field action editor with the associated field action and tag data store.
		 *
		 * @param fieldAction the field action which is to be edited.
		 * @param tagDataStore the data store used for tag definitions.
		 */
		public FieldActionComponent(final FieldAction fieldAction, final TagDataStore tagDataStore) {
			m_store = tagDataStore;
			m_fieldAction = fieldAction;
		}

		/**
		 * @return the tag data store associated with this field action.
		 */
		public TagDataStore getTagDataStore() {
			return m_store;
		}

		/**
		 * Sets the tool tip text for the field value
		 * @param fieldValueToolTipText
		 */
		public void setFieldValueToolTipText(final String fieldValueToolTipText) {
			// Do nothing unless overwritten
		}


		/**
		 * Returns the field action associated with this field action editor.
		 *
		 * @return the <code>FieldAction</code> object associated with this field action.
		 */
		public FieldAction getFieldAction() {
			return m_fieldAction;
		}

		/**
		 * Stops any edit currently being made by the field action, is editing is not started returns true.
		 *
		 * @return <code>true</code> if the stop edit is successful.
		 */
		public boolean stopEditing() {
			// Default reports success because there is nothing to commit.
			return true;
		}

		/**
		 * Checks if the field action is edditing.
		 *
		 * @return <code>true</code> if the field action is editing.
		 */
		public boolean isEditing() {
			return false;
		}

		/**
		 * Cancel any edits the field action might be doing.
		 */
		public void cancelEditing() {
		}


		public void addFieldActionEditorListener(final FieldActionEditorListener listener) {
			// A listener already in the list, by equals, is not added again, so each change
			// notifies it once.
			if(!m_listeners.contains(listener)) {
				m_listeners.add(listener);
			}

		}

		public void removeFieldActionEditorListener(final FieldActionEditorListener listener) {
			m_listeners.remove(listener);
		}

		protected void fireEditorChanged() {
			// The list is iterated directly, so a listener must not add or remove listeners while
			// being notified, or the ArrayList iterator throws ConcurrentModificationException.
			for(final Iterator<FieldActionEditorListener> i = m_listeners.iterator(); i.hasNext(); ) {
				final FieldActionEditorListener listener = i.next();
				listener.fieldActionEditorChanged();
			}
		}

		/**
		 * Defaults to true. Subclasses may override it to answer false.
		 */
		public boolean wrapInScrollPane() {
			return true;
		}
}
