/*
 * The callback through which registered containers receive each event that a pane fires.
 */
package com.talnoro.a3.a3core;

/**
 * Various things on an A3GUIPanel can change. This interface can be used by
 * containers to be notified of those changes and to act accordingly.
 *
 */
public interface A3GUIPaneListener {
	void onA3GUIPanelEvent(A3GUIPaneEvent e);
}
