/*
 * Factory for the AllAvailableBytes packetiser type, creating the packetiser and its empty
 * settings panel.
 */
package com.talnoro.a3.packetiser.allbytes;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

public class AllAvailableBytesPacketiserPlugin extends PacketiserPlugin 
{
	@Override
	public String getFactoryType()
	{
		return AllAvailableBytesPacketiser.TYPE;
	}

	@Override
	public String getLocalizedTypeDisplayName()
	{
		return GHMessages.NetworkPacketiserPlugin_displayName;
	}
	
	@Override
	public PacketiserPanel<? extends Packetiser> getConfigPanel(Config config) 
	{
		// The config is not used, since the panel has no fields to fill.
		return new AllAvailableBytesPacketiserPanel();
	}

	@Override
	public Packetiser createPacketiser() 
	{
		return new AllAvailableBytesPacketiser();
	}
}
