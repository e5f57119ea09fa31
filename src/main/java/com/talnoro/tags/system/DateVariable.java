package com.talnoro.tags.system;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides the variable for get date information.
 */
public class DateVariable extends SystemVariable {
    /** The ID for the date variable. */
    public static final String ID = "SYSTEM/CURRENT_DATE";

    private final DateTimeFormatterSettings formatterSettings;

    /**
     * Constructs a Date Variable object.
     */
    public DateVariable(DateTimeFormatterSettings formatterSettings) {
        super(ID, MessageFormat.format(GHMessages.DateTimeVariable_currentSysDateTime, formatterSettings.getDateFormat()));
        this.formatterSettings = formatterSettings;
    }

    @Override
    public String getValue() {
        // Built fresh on each call because SimpleDateFormat is not thread-safe; an invalid pattern
        // makes this throw IllegalArgumentException.
        SimpleDateFormat date = new SimpleDateFormat(formatterSettings.getDateFormat());
        return date.format(new Date());
    }
}
