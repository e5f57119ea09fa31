/*
 * Swing combo box over a MessageTypeModel that stays in step both ways. Picking in the box goes
 * through ComboBoxModelAdaptor into the model, and a selection made elsewhere in the model comes
 * back through selectedMessageTypeChanged. When such a call reaches the model again, the model
 * already holds the value, so its equality check stops further notices. Cells show display names
 * through MessageTypeRenderer. dispose removes the box from the model's listeners.
 */
package com.talnoro.a3.messagetype;

import java.util.List;

import javax.swing.JComboBox;

/**
 * Combo box used to pick a messate type. To be used, one typically creates a
 * message type model and passes it to the control. Registering the control with
 * the model, let's the control simply listen for selections that are made
 * elsewhere (incase the same message type model is being used by another UI
 * artifact).
 */
public class MessageTypeComboBox extends JComboBox implements MessageTypeModelListener {

    private final MessageTypeModel m_data;

    /**
     * Construct the control.
     *
     * @param data
     *            the backing data model.
     */
    public MessageTypeComboBox(final MessageTypeModel data) {
        super(new ComboBoxModelAdaptor(data));
        m_data = data;
        m_data.addListener(this);
        setRenderer(new MessageTypeRenderer());
    }

    public void dispose() {
        m_data.removeListener(this);
    }

    public void reconnectToModel() {
        // Removing first means the box is registered exactly once afterwards, whether or not it
        // was registered before.
        m_data.removeListener(this);
        m_data.addListener(this);
    }

    public MessageTypeModel getDataModel() {
        return m_data;
    }

    /**
     * Get the currently selected message type.
     *
     * @return the selected message type.
     */
    public MessageType getSelectedMessageType() {
        return (MessageType) getSelectedItem();
    }

    public void setSelectedMessageType(final String id) {
        final List<MessageType> messageTypes = m_data.getData();
        // The first type with a matching ID is selected; an ID that matches none leaves the
        // selection unchanged.
        for (final MessageType messageType : messageTypes) {
            if (messageType.getID().equals(id)) {
                setSelectedItem(messageType);
                break;
            }
        }

    }

    @Override
    public void selectedMessageTypeChanged(final MessageType newType) {
        setSelectedItem(newType);
    }

}
