/*
 * Factory that ties the Token packetiser type to TokenPacketiser, its display name and
 * TokenPacketiserPanel.
 */
package com.talnoro.a3.packetiser.Token;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

public class TokenPacketiserPlugin extends PacketiserPlugin {

    @Override
	public String getFactoryType() {
        return TokenPacketiser.TYPE;
    }

    @Override
    public String getLocalizedTypeDisplayName() {
        return GHMessages.TokenPacketiserPlugin_displayName;
    }

    @Override
    public PacketiserPanel<TokenPacketiser> getConfigPanel(Config config) {
        // The cast relies on createPacketiser(config) yielding a TokenPacketiser for this plugin.
        return new TokenPacketiserPanel((TokenPacketiser) createPacketiser(config));
    }

    @Override
	public Packetiser createPacketiser() {
        return new TokenPacketiser();
    }
}
