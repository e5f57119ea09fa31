/*
 * Length-based packetiser with no settings of its own: it stores nothing in config and reports
 * itself as not configurable.
 */
package com.talnoro.a3.packetiser.allbytes;

import com.talnoro.a3.packetiser.Length.LengthPacketiser;
import com.talnoro.config.Config;

public class AllAvailableBytesPacketiser extends LengthPacketiser
{
	public static final String TYPE ="AllAvailableBytes"; 
	
	public AllAvailableBytesPacketiser()
	{	
	}

	/*
	* @see com.talnoro.a3.packetiser.Packetiser#getPacketiserType()
	*/
	@Override
	public String getPacketiserType()
	{
		return TYPE;
	}

	@Override
	protected void restoreSettingsState(Config root) 
	{
		// Config is ignored; restoring always sets a fixed length of zero.
		setType(LengthTypes.fixedLength);
		setLength(0);
	}

	@Override
	protected void saveSettingsState(Config root) 
	{		
	}

	@Override
	public boolean isConfigurable()
	{
		return false;
	}
}
