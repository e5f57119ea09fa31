/*
 * Callback that fireFieldEditorEvent invokes with whether the editor's contents are currently
 * valid.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

public interface FieldEditorListener {
	void onFieldEditorEvent( boolean isValidContents );
}
