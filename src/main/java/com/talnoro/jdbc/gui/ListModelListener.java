/*
 * Callback receiving a list model's contents before and after a change.
 */
package com.talnoro.jdbc.gui;

import javax.swing.DefaultListModel;

public interface ListModelListener {

	void listModelChanged(final DefaultListModel<String> previousModel, final DefaultListModel<String> updatedModel);

}
