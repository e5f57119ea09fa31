/*
 * Callback for MessageTypeModel; MessageTypeComboBox implements it to mirror selections.
 */
package com.talnoro.a3.messagetype;

public interface MessageTypeModelListener {

    /**
     * Called to indicate that the currently selected message type has changed.
     */
    void selectedMessageTypeChanged(MessageType newSelection);
}
