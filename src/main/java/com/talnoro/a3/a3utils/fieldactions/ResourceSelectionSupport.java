package com.talnoro.a3.a3utils.fieldactions;

import javax.swing.JComponent;

/**
 * Provides support for displaying a dialog that allows the user to choose a
 * "resource" as part of an interface for configuring field actions.
 */
public interface ResourceSelectionSupport
{
	/**
	 * Shows a dialog allowing configuration of the selected path.
	 * @param parent parent component for any dialog controlled by the supplier.
	 * @return <code>true</code> if the user accepted.
	 */
	public boolean showDialog(JComponent parent);

	/**
	 * Returns the currently selected path.
	 * @return The currently selected path.
	 */
	public String getSelectedPath();

	/**
	 * Sets the selected path
	 * @param path the currently selected path.
	 */
	public void setSelectedPath(String path);
}
