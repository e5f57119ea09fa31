/*
 * Callback for a change in a field action editor.
 */
package com.talnoro.fieldactions.gui;

public interface FieldActionEditorListener {
	void fieldActionEditorChanged();
}
