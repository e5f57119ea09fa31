/*
 * Registers the length packetiser under the factory key "Length" with a localized display name,
 * and creates either a default LengthPacketiser or a configuration panel around one built from a
 * Config.
 */
package com.talnoro.a3.packetiser.Length;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

/**
 * Plugin class for {@link LengthPacketiser}.
 */
public class LengthPacketiserPlugin extends PacketiserPlugin {
    @Override
    public String getFactoryType() {
        return "Length";
    }

    @Override
    public String getLocalizedTypeDisplayName() {
        return GHMessages.LengthPacketiserPlugin_displayName;
    }

    @Override
    public PacketiserPanel<LengthPacketiser> getConfigPanel(Config config) {
        // The cast requires createPacketiser(config) to return a LengthPacketiser; any other type
        // throws ClassCastException.
        return new LengthPacketiserPanel((LengthPacketiser) createPacketiser(config));
    }

    @Override
    public Packetiser createPacketiser() {
        return new LengthPacketiser();
    }
}
