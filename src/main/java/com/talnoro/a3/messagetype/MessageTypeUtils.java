/*
 * Static helpers that wrap a model as a combo box model, find a message type by its schema and
 * read the message type name from a header tree.
 */
package com.talnoro.a3.messagetype;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Collection;

import javax.swing.ComboBoxModel;

public final class MessageTypeUtils {

    private MessageTypeUtils() {
        super();
    }

    public static ComboBoxModel createComboBoxModel(final MessageTypeModel model) {
        return new ComboBoxModelAdaptor(model);
    }

    public static MessageType getMessageType(final Collection<MessageType> messageTypes, final String schemaSourceID) {
        for (final MessageType messageType : messageTypes) {
            // schemaSourceID must be non-null. The first type whose schema, asked with no current
            // schema name, equals it is returned, and null if none does.
            if (schemaSourceID.equals(messageType.getSchema(null))) {
                return messageType;
            }
        }

        return null;
    }

    public static String getTypeFromHeader(final MessageFieldNode headerRoot) {
        // Only the first child named MessageType counts. Its value is turned into text with
        // String.valueOf, and a missing child or a null value gives null.
        for (final MessageFieldNode mfn : headerRoot.getChildren()) {
            if ("MessageType".equals(mfn.getName())) {
                final Object value = mfn.getValue();
                return value == null ? null : String.valueOf(value);
            }
        }
        return null;
    }

}
