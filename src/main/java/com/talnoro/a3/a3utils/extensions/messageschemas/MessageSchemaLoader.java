/*
 * Turns every item held by MessageSchemaRegistry into a DefaultMessageSchema and registers it with
 * FormatterManager.
 */
package com.talnoro.a3.a3utils.extensions.messageschemas;

import com.talnoro.a3.a3utils.DefaultMessageSchema;
import com.talnoro.a3.a3utils.FormatterManager;

import java.util.List;
import java.util.logging.Logger;

public class MessageSchemaLoader {

	public static void registerExtensions() {
		List<MessageSchemaItem> messageSchemaItems = MessageSchemaRegistry.getExtensions();
		for (MessageSchemaItem messageSchemaItem : messageSchemaItems) {
			// If building or registering one item fails, for example because its source class
			// cannot be created, the error is logged and that item is skipped so the rest still
			// register.
			try {
				DefaultMessageSchema messageSchema = new DefaultMessageSchema(messageSchemaItem.getID(), messageSchemaItem.getMessageSchema(), messageSchemaItem.getMessageSchemaSource(), messageSchemaItem.getSchemaTypes());
				FormatterManager.registerMessageSchema(messageSchema);
			}
			catch (Exception ex) {
				Logger.getLogger(MessageSchemaLoader.class.getName()).severe("Unable to load the MessageSchemaItem extension: " + ex.getMessage());
			}
		}
	}

}
