/*
 * Callback with no arguments, called whenever the edited message changes.
 */
package com.talnoro.a3.a3GUI;

import java.util.EventListener;

public interface MessageEditorPanelListener extends EventListener{
	public void messageChanged();
}
