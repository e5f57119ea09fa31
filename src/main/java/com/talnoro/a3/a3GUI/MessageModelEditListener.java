package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Notified about changes to the message model
 *
 */
public interface MessageModelEditListener {

	/**
	 * Invoked when a message field has been edited
	 * @param o               the MessageFieldNode that has been edited
	 * @param editColumnIndex index of column edited
	 */
	public void messageFieldEdited(MessageFieldNode o, int editColumnIndex);
}
