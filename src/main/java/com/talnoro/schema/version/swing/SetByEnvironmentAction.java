/*
 * A menu action labelled as set by the environment; it is disabled here and its handler does
 * nothing.
 */
package com.talnoro.schema.version.swing;

import com.talnoro.a3.nls.GHMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SetByEnvironmentAction extends AbstractAction {
	public SetByEnvironmentAction() {
		super(GHMessages.SetByEnvironmentAction_setByEnviron);
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
