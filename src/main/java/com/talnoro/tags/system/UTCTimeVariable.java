package com.talnoro.tags.system;

import com.talnoro.a3.nls.GHMessages;

/**
 * Provides the variable for get UTC time information.
 *
 */
public class UTCTimeVariable extends SystemVariable {
	/** The ID for the UTC date and time variable. */
	public static final String ID = "SYSTEM/CURRENT_UTC";

	/**
	 * Constructs a UTC Time Variable object.
	 */
	public UTCTimeVariable() {
		super(ID, GHMessages.UTCTimeVariable_currentUtcSysTime);
	}

	@Override
	public String getValue() {
		// Milliseconds since the epoch as a decimal string, which is independent of the time zone,
		// for example "1700000000000".
		return Long.toString(System.currentTimeMillis());
	}

}
