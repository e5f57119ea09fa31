/*
 * A disabled placeholder menu entry shown when there are no schema groups; triggering it does
 * nothing.
 */
package com.talnoro.schema.version.swing;

import com.talnoro.a3.nls.GHMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoSchemaGroupsDefinedAction extends AbstractAction {

	public NoSchemaGroupsDefinedAction() {
		super(GHMessages.NoSchemaGroupsDefinedAction_noDefinedSchemaGrp);
		setEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
