package com.talnoro.a3.a3GUI;

import com.talnoro.a3.packetiser.PacketiserFactory;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A custom list cell renderer which shows the display names of packetisers.
 *
 *
 */
public class PacketiserRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    private final PacketiserFactory factory;

    /**
     * Create a new PacketiserRenderer
     *
     * @param factory
     *            the packetiser factory to get display names from
     */
    public PacketiserRenderer(PacketiserFactory factory) {
        this.factory = factory;
    }

    /**
     * Only String values are mapped to the factory's display name; when the factory returns null,
     * or the value is not a String, the raw value is shown.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        if (value instanceof String) {
            final String displayName = this.factory.getDisplayName( (String) value);
            if (displayName != null) {
                value = displayName;
            }
        }

        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

}
