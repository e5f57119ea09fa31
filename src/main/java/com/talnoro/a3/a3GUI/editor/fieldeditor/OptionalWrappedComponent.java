/*
 * Lets the user mark a field as optional. restoreState copies the node's optional flag into this
 * object, with builds a checkbox that shows the flag and updates it when toggled, and saveState
 * writes the flag back to the node. restoreState must run before with for the checkbox to show the
 * node's setting.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.gui.FieldActionGroupEditor;
import com.talnoro.fieldactions.gui.WrappedComponentPart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Provides the contribution for making a field optional.
 */
public class OptionalWrappedComponent implements WrappedComponentPart {

	/**
	 * Starts false, so calling saveState before restoreState clears the node's optional flag.
	 */
	private boolean m_optionalEnabled = false;

	@Override
	public void restoreState(final MessageFieldNode node) {
		m_optionalEnabled = node.isOptional();
	}

	@Override
	public void saveState(final MessageFieldNode node) {
		node.setOptional(m_optionalEnabled);
	}

	@Override
	public JComponent with(final FieldActionGroupEditor editor, final JComponent component) {
		final JCheckBox checkBox = new JCheckBox(GHMessages.OptionalWrappedComponent_fieldOptional);
		checkBox.setToolTipText(GHMessages.OptionalWrappedComponent_optionalFieldBeIgnoredToolTip);
		// The empty border gives 5 pixels top, right and bottom, and 13 pixels on the left.
		checkBox.setBorder(BorderFactory.createEmptyBorder(5, 13, 5, 5));
		checkBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				m_optionalEnabled = checkBox.isSelected();
			}
		});
		// A new checkbox starts unselected, so it only needs selecting when the flag is true.
		if (m_optionalEnabled) {
			checkBox.setSelected(m_optionalEnabled);
		}
		return checkBox;
	}

}
