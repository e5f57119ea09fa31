package com.talnoro.utils.datetime;

/**
 * The {@link java.text.SimpleDateFormat} patterns used to show the current date, time and date
 * with time. A pattern given as null or blank is replaced by its default.
 */
public class DateTimeFormatterSettings {

    /** The default pattern for a date. */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd"; //$NON-NLS-1$
    /** The default pattern for a time of day. */
    public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss"; //$NON-NLS-1$
    /** The default pattern for a date with time. */
    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"; //$NON-NLS-1$

    private final String dateFormat;
    private final String timeFormat;
    private final String dateTimeFormat;

    /**
     * Creates settings holding the default patterns.
     */
    public DateTimeFormatterSettings() {
        this(null, null, null);
    }

    /**
     * Creates settings holding the given patterns; null or blank ones take their defaults.
     */
    public DateTimeFormatterSettings(String dateFormat, String timeFormat, String dateTimeFormat) {
        this.dateFormat = orDefault(dateFormat, DEFAULT_DATE_FORMAT);
        this.timeFormat = orDefault(timeFormat, DEFAULT_TIME_FORMAT);
        this.dateTimeFormat = orDefault(dateTimeFormat, DEFAULT_DATE_TIME_FORMAT);
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    private static String orDefault(String pattern, String defaultPattern) {
        return pattern == null || pattern.trim().length() == 0 ? defaultPattern : pattern;
    }
}
