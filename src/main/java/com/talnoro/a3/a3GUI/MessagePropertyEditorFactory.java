/*
 * Supplies MessagePropertyEditor instances through a single creation method.
 */
package com.talnoro.a3.a3GUI;

public interface MessagePropertyEditorFactory {
	MessagePropertyEditor createEditor();
}
