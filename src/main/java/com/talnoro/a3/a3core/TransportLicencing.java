/*
 * Looks up a per-transport rate by ID and falls back to the default rate of 0 for unknown IDs;
 * reset discards the table and restores that default.
 */
package com.talnoro.a3.a3core;

import java.util.HashMap;

public class TransportLicencing
{
	private static HashMap<String, Integer> s_transportRates = null;

	private static Integer s_defaultRate = new Integer(0);

	public static synchronized int getRate( String id )
	{
		if(s_transportRates == null) {
            s_transportRates = new HashMap<>();
        }

        Integer result = s_transportRates.get( id );

        // fall back to the default rate for unknown transports
		return result == null ? s_defaultRate.intValue() : result.intValue();

	}

	public static void reset()
	{
		s_transportRates = null;
		s_defaultRate = new Integer(0);
	}
}
