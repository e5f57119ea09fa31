package com.talnoro.tags.system;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides the variable for get date and time information.
 *
 */
public class DateTimeVariable extends SystemVariable {
    /** The ID for the date and time variable. */
    public static final String ID = "SYSTEM/CURRENT_DATE_TIME";

    private final DateTimeFormatterSettings formatterSettings;

    /**
     * Constructs a Date and Time Variable object.
     */
    public DateTimeVariable(DateTimeFormatterSettings formatterSettings) {
        // The description embeds the pattern as it was at construction; it does not follow later
        // changes to the settings.
        super(ID, MessageFormat.format(GHMessages.DateTimeVariable_currentSysDateTime, formatterSettings.getDateTimeFormat()));
        this.formatterSettings = formatterSettings;
    }

    @Override
    public String getValue() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the pattern is read
        // each time, so later settings changes take effect.
        SimpleDateFormat date = new SimpleDateFormat(getDatePattern());
        return date.format(new Date());
    }

    /**
     * Date pattern
     * @return the date and time pattern used to format the value.
     */
    public String getDatePattern() {
        return formatterSettings.getDateTimeFormat();
    }
}
