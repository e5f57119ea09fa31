package com.talnoro.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses dates, times of day and dates with times in three forms: the standard form
 * (e.g. 2004/05/12 11:12:13.543), the default form of the user's locale, and ISO 8601
 * (e.g. 2004-05-12T11:12:13.543). Times of day fall on 1 January 1970; everything without a time
 * zone is in the default time zone.
 */
public class FlexibleDateFormatter {

    private static final String STANDARD_DATE = "yyyy/MM/dd"; //$NON-NLS-1$
    private static final String STANDARD_TIME = "HH:mm:ss.SSS"; //$NON-NLS-1$
    private static final String STANDARD_DATE_TIME = STANDARD_DATE + ' ' + STANDARD_TIME;

    /** Standard time forms accepted in parsing, the fullest first. */
    private static final String[] STANDARD_TIMES = { STANDARD_TIME, "HH:mm:ss", "HH:mm" }; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String ISO_DATE = "yyyy-MM-dd"; //$NON-NLS-1$
    private static final String ISO_TIME = "HH:mm:ss.SSS"; //$NON-NLS-1$
    private static final String ISO_ZONE = "XXX"; //$NON-NLS-1$

    private static final LocalDate EPOCH_DATE = LocalDate.of(1970, 1, 1);

    /**
     * @return the date in the standard form, e.g. 2004/05/12
     */
    public static String formatDate(Date date) {
        return X_format(STANDARD_DATE, date);
    }

    /**
     * @return the time of day in the standard form, e.g. 11:12:13.543
     */
    public static String formatTime(Date date) {
        return X_format(STANDARD_TIME, date);
    }

    /**
     * @return the date and time in the standard form, e.g. 2004/05/12 11:12:13.543
     */
    public static String formatDateTime(Date date) {
        return X_format(STANDARD_DATE_TIME, date);
    }

    /**
     * @return the date in the default form of the user's locale
     */
    public static String formatDateDefault(Date date) {
        return DateFormat.getDateInstance().format(date);
    }

    /**
     * @return the date and time in the default form of the user's locale
     */
    public static String formatDateTimeDefault(Date date) {
        return DateFormat.getDateTimeInstance().format(date);
    }

    /**
     * @param timeZone true to add the time zone offset, e.g. 2004-05-12+01:00
     * @return the date in ISO 8601 form, e.g. 2004-05-12
     */
    public static String formatISO8601Date(Date date, boolean timeZone) {
        return X_format(ISO_DATE + (timeZone ? ISO_ZONE : ""), date); //$NON-NLS-1$
    }

    /**
     * @param timeZone true to add the time zone offset, e.g. 11:12:13.543Z
     * @return the time of day in ISO 8601 form, e.g. 11:12:13.543
     */
    public static String formatISO8601Time(Date date, boolean timeZone) {
        return X_format(ISO_TIME + (timeZone ? ISO_ZONE : ""), date); //$NON-NLS-1$
    }

    /**
     * @param timeZone true to add the time zone offset, e.g. 2004-05-12T11:12:13.543+01:00
     * @return the date and time in ISO 8601 form, e.g. 2004-05-12T11:12:13.543
     */
    public static String formatISO8601DateTime(Date date, boolean timeZone) {
        return X_format(ISO_DATE + "'T'" + ISO_TIME + (timeZone ? ISO_ZONE : ""), date); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Parses a date in the standard form; when flexible, also in the locale's default form or in
     * ISO 8601.
     *
     * @throws ParseException when the text is in none of the accepted forms
     */
    public static GHDate parseStandardToDate(String text, boolean flexible) throws ParseException {
        Date date = X_parse(STANDARD_DATE, text);
        if (date == null && flexible) {
            date = X_parse(DateFormat.getDateInstance(), text);
            if (date == null) {
                date = X_parseISO(text, DateTimeFormatter.ISO_DATE, true, false);
            }
        }
        return GHDate.createDate(X_check(date, text).getTime());
    }

    /**
     * Parses a time of day in the standard form, with or without seconds and milliseconds; when
     * flexible, also in ISO 8601.
     *
     * @throws ParseException when the text is in none of the accepted forms
     */
    public static GHDate parseStandardToTime(String text, boolean flexible) throws ParseException {
        Date date = null;
        for (int i = 0; i < STANDARD_TIMES.length && date == null; i++) {
            date = X_parse(STANDARD_TIMES[i], text);
        }
        if (date == null && flexible) {
            date = X_parseISO(text, DateTimeFormatter.ISO_TIME, false, true);
        }
        return GHDate.createTime(X_check(date, text).getTime());
    }

    /**
     * Parses a date and time in the standard form, with or without seconds and milliseconds;
     * when flexible, also in the locale's default form or in ISO 8601.
     *
     * @throws ParseException when the text is in none of the accepted forms
     */
    public static GHDate parseStandardToDateTime(String text, boolean flexible) throws ParseException {
        Date date = null;
        for (int i = 0; i < STANDARD_TIMES.length && date == null; i++) {
            date = X_parse(STANDARD_DATE + ' ' + STANDARD_TIMES[i], text);
        }
        if (date == null && flexible) {
            date = X_parse(DateFormat.getDateTimeInstance(), text);
            if (date == null) {
                date = X_parseISO(text, DateTimeFormatter.ISO_DATE_TIME, true, true);
            }
        }
        return GHDate.createDateTime(X_check(date, text).getTime());
    }

    /**
     * Parses text in any accepted form of a date and time, a date or a time of day, tried in that
     * order, as {@link GHDate#toString()} gives them.
     *
     * @throws ParseException when the text is in none of the accepted forms
     */
    public GHDate parseDateTimeString(String text) throws ParseException {
        try {
            return parseStandardToDateTime(text, true);
        } catch (ParseException e) {
            // not a date with time
        }
        try {
            return parseStandardToDate(text, true);
        } catch (ParseException e) {
            // not a date
        }
        return parseStandardToTime(text, true);
    }

    private static String X_format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(date);
    }

    private static Date X_parse(String pattern, String text) {
        return X_parse(new SimpleDateFormat(pattern, Locale.ROOT), text);
    }

    /**
     * @return the date, or null unless the whole text is in the format
     */
    private static Date X_parse(DateFormat format, String text) {
        if (text == null) {
            return null;
        }
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return position.getIndex() == text.length() ? date : null;
    }

    /**
     * @return the date, or null when the text is not in the ISO form
     */
    private static Date X_parseISO(String text, DateTimeFormatter formatter, boolean hasDate, boolean hasTime) {
        TemporalAccessor parsed;
        if (text == null) {
            return null;
        }
        try {
            parsed = formatter.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
        LocalDate date = hasDate ? LocalDate.from(parsed) : EPOCH_DATE;
        LocalTime time = hasTime ? LocalTime.from(parsed) : LocalTime.MIDNIGHT;
        LocalDateTime local = LocalDateTime.of(date, time);
        if (parsed.isSupported(ChronoField.OFFSET_SECONDS)) {
            ZoneOffset offset = ZoneOffset.ofTotalSeconds(parsed.get(ChronoField.OFFSET_SECONDS));
            return Date.from(OffsetDateTime.of(local, offset).toInstant());
        }
        return Date.from(local.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static Date X_check(Date date, String text) throws ParseException {
        if (date == null) {
            throw new ParseException("Unparseable date: \"" + text + "\"", 0); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return date;
    }
}
