/*
 * Gives message-typed fields the message icon and a fixed hint saying they hold only Messages.
 */
package com.talnoro.type.messageType;

import com.talnoro.type.DefaultTypeInfo;

public class MessageTypeInfo extends DefaultTypeInfo {

	private static final String MESSAGE_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/message.png";

	protected String getIconString() {
		return MESSAGE_ICON_STRING;
	}

	public String getTip() {
		return "Message fields can only contain Messages.";
	}
}
