/*
 * Factory that ties the Delimited packetiser type to DelimPacketiser, its display name and
 * DelimPacketiserPanel.
 */
package com.talnoro.a3.packetiser.delim;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

public class DelimPacketiserPlugin extends PacketiserPlugin {

    @Override
	public String getFactoryType() {
        return DelimPacketiser.TYPE;
    }

    @Override
    public String getLocalizedTypeDisplayName() {
        return GHMessages.DelimPacketiserPlugin_displayName;
    }

    @Override
    public PacketiserPanel<DelimPacketiser> getConfigPanel(Config config) {
        // The cast relies on createPacketiser(config) yielding a DelimPacketiser for this plugin.
        return new DelimPacketiserPanel((DelimPacketiser) createPacketiser(config));
    }

    @Override
	public Packetiser createPacketiser() {
        return new DelimPacketiser();
    }
}
