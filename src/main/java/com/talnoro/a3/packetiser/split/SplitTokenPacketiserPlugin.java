/*
 * Registers the split-token packetiser type by reporting its type key and display name, creating
 * default instances and supplying the editing panel.
 */
package com.talnoro.a3.packetiser.split;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

public class SplitTokenPacketiserPlugin extends PacketiserPlugin {
	@Override
	public String getFactoryType() {
		return SplitTokenPacketiser.TYPE;
	}

	@Override
	public String getLocalizedTypeDisplayName() {
		return GHMessages.SplitTokenPacketiserPlugin_displayName;
	}

	@Override
	public PacketiserPanel<SplitTokenPacketiser> getConfigPanel( final Config config) {
		// The cast assumes that createPacketiser(config) yields a SplitTokenPacketiser for this
		// factory type.
		return new SplitTokenPacketiserPanel((SplitTokenPacketiser) createPacketiser(config));
	}

	@Override
	public Packetiser createPacketiser() {
		return new SplitTokenPacketiser();
	}

}
