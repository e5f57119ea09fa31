/*
 * Configuration panel with no editable settings: reading it gives a new default packetiser and
 * loading settings into it does nothing.
 */
package com.talnoro.a3.packetiser.allbytes;

import com.talnoro.a3.packetiser.gui.PacketiserPanel;

import javax.swing.JPanel;

public class AllAvailableBytesPacketiserPanel extends PacketiserPanel<AllAvailableBytesPacketiser>
{
	JPanel contentPanel = new JPanel();
	JPanel view = new JPanel();

	
	@Override
	protected AllAvailableBytesPacketiser getPacketiserSettings()
	{
		return new AllAvailableBytesPacketiser();
	}

	@Override
	protected void setPacketiserSettings(AllAvailableBytesPacketiser t)
	{
		
	}


}
