/*
 * Contract for a list of message types with one selected entry, and listeners told when that
 * selection changes.
 */
package com.talnoro.a3.messagetype;

import java.util.List;

public interface MessageTypeModel {

    MessageType getSelected();

    void setSelected(MessageType messageType);

    List<MessageType> getData();

    void addListener(MessageTypeModelListener l);

    void removeListener(MessageTypeModelListener l);
}
