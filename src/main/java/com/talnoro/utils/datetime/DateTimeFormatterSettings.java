package com.talnoro.utils.datetime;

/**
 * The {@link java.text.SimpleDateFormat} patterns used to show the current date, time and date
 * with time: the default ones.
 */
public class DateTimeFormatterSettings {

    /** The default pattern for a date. */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd"; //$NON-NLS-1$
    /** The default pattern for a time of day. */
    public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss"; //$NON-NLS-1$
    /** The default pattern for a date with time. */
    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"; //$NON-NLS-1$

    public String getDateFormat() {
        return DEFAULT_DATE_FORMAT;
    }

    public String getTimeFormat() {
        return DEFAULT_TIME_FORMAT;
    }

    public String getDateTimeFormat() {
        return DEFAULT_DATE_TIME_FORMAT;
    }
}
