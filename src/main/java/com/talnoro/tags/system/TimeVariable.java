package com.talnoro.tags.system;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides the variable for get time information.
 *
 */
public class TimeVariable extends SystemVariable {
	/** The ID for the time variable. */
	public static final String ID = "SYSTEM/CURRENT_TIME";

	private final DateTimeFormatterSettings formatterSettings;

	/**
	 * Constructs a Time Variable object.
	 */
	public TimeVariable(DateTimeFormatterSettings formatterSettings) {
		// The description fixes the time pattern at construction; getValue reads the pattern again
		// on each call.
		super(ID, MessageFormat.format(GHMessages.TimeVariable_currentSysTime, formatterSettings.getTimeFormat()));
		this.formatterSettings = formatterSettings;
	}

	@Override
	public String getValue() {
		// New formatter per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat date = new SimpleDateFormat(formatterSettings.getTimeFormat());
		return date.format(new Date());
	}

}
