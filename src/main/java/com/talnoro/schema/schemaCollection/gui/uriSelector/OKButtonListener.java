/*
 * Callback with no arguments or result, invoked when an OK button is pressed.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

public interface OKButtonListener {
	void okButtonPressed();
}
