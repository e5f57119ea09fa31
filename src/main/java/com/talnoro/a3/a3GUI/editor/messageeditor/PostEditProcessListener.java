/*
 * Callback run when a post-edit process finishes for a node, including when the node has been
 * replaced by a new one.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Provides a notification system when an element in the styled document is
 * edited, particularly to notify when that element has been replaced with a
 * new one.
 */
public interface PostEditProcessListener {
	void postEditProcessOccurred(MessageFieldNode message);
}
