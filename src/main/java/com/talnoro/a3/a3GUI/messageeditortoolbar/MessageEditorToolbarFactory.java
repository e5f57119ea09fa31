/*
 * Creates the MessageEditorToolbar shown for a given message editor panel.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar;

import com.talnoro.a3.a3GUI.MessageEditorPanel;

public interface MessageEditorToolbarFactory {
	MessageEditorToolbar create(MessageEditorPanel editor);
}
