package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Abstract implementation of a pattern type properties editor.
 * This class allows subclasses to implement as little as possible.
 * The subclass provide an editor component only. It provides all logic
 * for:-
 * - Maintaining the list of listeners.
 * - Disabling the editor component when not in use by the type.
 */
abstract class AbstractPatternTypePropertiesEditor implements PatternTypePropertiesEditor {

	/**
	 * This key is separate from the category editor's, so the two kinds of listener never receive
	 * each other's events.
	 */
	private static final String EDITOR_CHANGED = "patterntypepropseditorchanged";

	private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);
	private final JCheckBox m_useCheckBox = new JCheckBox(GHMessages.AbstractPatternTypePropertiesEditor_custom);
	/**
	 * The "custom" check box sits in the panel title and governs whether the content pane is
	 * enabled.
	 */
	private final ButtonTitledPanel m_component = new ButtonTitledPanel(m_useCheckBox);

	public AbstractPatternTypePropertiesEditor() {

		super();

		// The check box listener is attached at construction, so every subclass gets
		// enable/disable handling and notification.
		addListener();
	}

	/**
	 * Notify all listeners of the editor's change.
	 */
	private final void notifyListeners() {

		m_support.firePropertyChange(EDITOR_CHANGED, false, true);
	}

	protected final JCheckBox getUseCheckBox() {

		return m_useCheckBox;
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
	public final void addListener(final PropertyChangeListener changeListener) {

		m_support.addPropertyChangeListener(EDITOR_CHANGED, changeListener);
	}

	@Override
	public final void removeListener(final PropertyChangeListener changeListener) {

		m_support.removePropertyChangeListener(EDITOR_CHANGED, changeListener);
	}

	@Override
	public JComponent getEditorComponent() {

		return m_component;
	}

	protected final JComponent getContentPane() {

		return m_component.getContentPane();
	}

	protected void setEnabledState() {

		// Subclasses should call this after restoring state, because setSelected does not fire the
		// action listener.
		GeneralGUIUtils.setEnabled(getContentPane(), getUseCheckBox().isSelected());
	}

	/**
	 * Add the listener to the check box.
	 */
	private void addListener() {

		getUseCheckBox().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The enabled state is updated before listeners are notified, so they see the
				// panel in its new state.
				setEnabledState();
				notifyListeners();
			}
		});
	}
}
