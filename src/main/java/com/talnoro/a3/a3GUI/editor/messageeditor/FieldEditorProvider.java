/*
 * Supplies a field editor through a single factory method.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;

public interface FieldEditorProvider {
	FieldEditor createFieldEditor();
}
