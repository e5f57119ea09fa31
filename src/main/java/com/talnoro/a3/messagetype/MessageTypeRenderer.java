/*
 * Shows each cell as the message type's display name by passing that text to the standard
 * renderer. A null value is passed on as null, and any other value must be a MessageType or the
 * cast fails.
 */
package com.talnoro.a3.messagetype;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class MessageTypeRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {

        final String text = value != null ? ((MessageType) value).getDisplayName() : null;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }

}
