/*
 * Base panel for category editors that funnels Swing change, action and document events into a
 * single property-change notification. Subclasses attach the listeners built by the create methods
 * to their own controls. Outside parties register through addListener and hear only that one named
 * property, whichever control changed.
 */
package com.talnoro.fieldactions.value.formatting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Abstract implementation of CategoryEditor that contains logic
 * for registering and notifying listeners.
 *
 * Instances of this class should notify
 * registered listeners when they are modified.
 *
 */
abstract class AbstractCategoryEditor extends JPanel implements CategoryEditor {

	private static final String EDITOR_CHANGED = "categoryditorchanged";

	private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);

	/**
	 * Notify all listeners of the editor's change.
	 */
	protected final void notifyListeners() {

		// The old and new values differ (false to true), so PropertyChangeSupport always fires; it
		// skips events whose old and new values are equal and non-null.
		m_support.firePropertyChange(EDITOR_CHANGED, false, true);
	}

	protected final ChangeListener createChangeListener() {

		return new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {

				notifyListeners();
			}
		};
	}

	protected final ActionListener createActionListener() {

		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {

				notifyListeners();
			}
		};
	}

	protected final DocumentListener createDocumentListener() {

		return new DocumentListener() {
			@Override
			public void removeUpdate(final DocumentEvent e) {
				notifyListeners();
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				notifyListeners();
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
			}
		};
	}

	@Override
	public void dispose() {
		// Overridden by subclass if required
	}

	@Override
	public JComponent getEditorComponent() {
		return this;
	}

	@Override
	public final void addListener(final PropertyChangeListener changeListener) {

		// Listeners are bound to the EDITOR_CHANGED property name only, which is the only property
		// notifyListeners fires.
		m_support.addPropertyChangeListener(EDITOR_CHANGED, changeListener);
	}

	@Override
	public final void removeListener(final PropertyChangeListener changeListener) {

		m_support.removePropertyChangeListener(EDITOR_CHANGED, changeListener);
	}
}
