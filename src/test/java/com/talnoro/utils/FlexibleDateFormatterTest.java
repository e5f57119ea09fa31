/*
 * Tests FlexibleDateFormatter's fixed forms, year/month/day with slashes and times with
 * milliseconds, and its flexible mode, which also reads the ISO 8601 and default forms it writes.
 * It also checks refusals and that GHDate text for date-time, date and time kinds parses back to
 * an equal value.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class FlexibleDateFormatterTest {

    /**
     * month is 1-based here and Calendar's is 0-based; clear() stops the current time's fields,
     * milliseconds included, leaking in, and the default time zone is used.
     */
    private static Date date(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar cal = new GregorianCalendar();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, millis);
        return cal.getTime();
    }

    @Test
    void standardFormsParseAndFormatBack() throws ParseException {
        // true turns on the extra forms; false still takes the slash form without seconds, but
        // refuses the ISO "2004-05-12".
        Date example = FlexibleDateFormatter.parseStandardToDateTime("2004/05/12 11:12:13.543", true);
        assertEquals(date(2004, 5, 12, 11, 12, 13, 543), example);
        assertEquals("2004/05/12 11:12:13.543", FlexibleDateFormatter.formatDateTime(example));
        assertEquals("2004/05/12", FlexibleDateFormatter.formatDate(example));
        assertEquals("11:12:13.543", FlexibleDateFormatter.formatTime(example));
        assertEquals(date(2004, 5, 12, 11, 12, 0, 0), FlexibleDateFormatter.parseStandardToDateTime("2004/05/12 11:12", false));
        assertEquals(date(2004, 5, 12, 0, 0, 0, 0), FlexibleDateFormatter.parseStandardToDate("2004/05/12", false));
        // A time alone falls on 1 January 1970 in the default zone.
        assertEquals(date(1970, 1, 1, 11, 12, 13, 0), FlexibleDateFormatter.parseStandardToTime("11:12:13", false));
    }

    @Test
    void flexibleParsingAcceptsEveryFormShownAsExample() throws ParseException {
        Date example = date(2004, 5, 12, 11, 12, 13, 543);
        Date day = date(2004, 5, 12, 0, 0, 0, 0);
        Date time = date(1970, 1, 1, 11, 12, 13, 543);

        assertEquals(day, FlexibleDateFormatter.parseStandardToDate(FlexibleDateFormatter.formatDateDefault(example), true));
        assertEquals(day, FlexibleDateFormatter.parseStandardToDate(FlexibleDateFormatter.formatISO8601Date(example, false), true));
        assertEquals(day, FlexibleDateFormatter.parseStandardToDate(FlexibleDateFormatter.formatISO8601Date(example, true), true));
        assertEquals(time, FlexibleDateFormatter.parseStandardToTime(FlexibleDateFormatter.formatISO8601Time(example, false), true));
        assertEquals(example, FlexibleDateFormatter.parseStandardToDateTime(FlexibleDateFormatter.formatISO8601DateTime(example, false), true));
        assertEquals(example, FlexibleDateFormatter.parseStandardToDateTime(FlexibleDateFormatter.formatISO8601DateTime(example, true), true));
        // The default date-time form drops milliseconds, so the reparsed value has 0 of them.
        assertEquals(date(2004, 5, 12, 11, 12, 13, 0),
                FlexibleDateFormatter.parseStandardToDateTime(FlexibleDateFormatter.formatDateTimeDefault(example), true));
        // The +01:00 offset is honoured, so 11:12:13 at +1 is 10:12:13 UTC whatever the default
        // zone.
        assertEquals(Date.from(java.time.Instant.parse("2004-05-12T10:12:13Z")),
                FlexibleDateFormatter.parseStandardToDateTime("2004-05-12T11:12:13+01:00", true));
    }

    @Test
    void textInNoAcceptedFormIsRejected() {
        assertThrows(ParseException.class, () -> FlexibleDateFormatter.parseStandardToDate("2004-05-12", false));
        // Trailing text, month 13, hour 25 and null are all refused even in flexible mode.
        assertThrows(ParseException.class, () -> FlexibleDateFormatter.parseStandardToDate("2004/05/12x", true));
        assertThrows(ParseException.class, () -> FlexibleDateFormatter.parseStandardToDate("2004/13/12", true));
        assertThrows(ParseException.class, () -> FlexibleDateFormatter.parseStandardToTime("25:00", true));
        assertThrows(ParseException.class, () -> FlexibleDateFormatter.parseStandardToDateTime("not a date", true));
        assertThrows(ParseException.class, () -> FlexibleDateFormatter.parseStandardToDateTime(null, true));
    }

    @Test
    void ghDateTextParsesBackToTheSameInstant() throws ParseException {
        // Date-time increments reparse the value's text, so each kind must read back whole.
        FlexibleDateFormatter formatter = new FlexibleDateFormatter();
        // Each kind prints in its own form, so parseDateTimeString must tell the kinds apart by
        // the shape of the text alone.
        GHDate dateTime = GHDate.createDateTime(date(2004, 5, 12, 11, 12, 13, 543));
        GHDate day = GHDate.createDate(date(2004, 5, 12, 0, 0, 0, 0).getTime());
        GHDate time = GHDate.createTime(date(1970, 1, 1, 11, 12, 13, 543).getTime());

        assertEquals("2004/05/12 11:12:13.543", dateTime.toString());
        assertEquals("2004/05/12", day.toString());
        assertEquals("11:12:13.543", time.toString());
        assertEquals(dateTime, formatter.parseDateTimeString(dateTime.toString()));
        assertEquals(day, formatter.parseDateTimeString(day.toString()));
        assertEquals(time, formatter.parseDateTimeString(time.toString()));
    }
}
