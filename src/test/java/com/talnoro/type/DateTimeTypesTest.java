package com.talnoro.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.type.xml.XMLDateTimeType;
import com.talnoro.type.xml.XMLDateType;
import com.talnoro.type.xml.XMLTimeType;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * The date, time and date-time field types, plain and XML forms: they parse their accepted forms,
 * format in the standard form, move by increments, and refuse a bad value with their own error.
 */
class DateTimeTypesTest {

    private static Date local(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar cal = new GregorianCalendar();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, millis);
        return cal.getTime();
    }

    private static String refusal(Type type, Object value) {
        return assertThrows(ParseException.class, () -> type.valueOf(value)).getMessage();
    }

    @Test
    void plainTypesParseTheirFormsAndFormatTheStandardForm() throws Exception {
        Type dateTime = NativeTypes.DATETIME.getInstance();
        Date instant = local(2004, 5, 12, 11, 12, 13, 543);
        assertEquals(instant, dateTime.valueOf("2004/05/12 11:12:13.543"));
        assertEquals(instant, dateTime.valueOf("2004-05-12T11:12:13.543"));
        assertEquals("2004/05/12 11:12:13.543", dateTime.toString(dateTime.valueOf("2004-05-12T11:12:13.543")));
        assertSame(instant, dateTime.valueOf(instant));

        Type date = NativeTypes.DATE.getInstance();
        assertEquals(local(2004, 5, 12, 0, 0, 0, 0), date.valueOf("2004-05-12"));
        // a Date keeps its time of day, but shows only its date
        assertSame(instant, date.valueOf(instant));
        assertEquals("2004/05/12", date.toString(instant));

        Type time = NativeTypes.TIME.getInstance();
        assertEquals(local(1970, 1, 1, 11, 12, 0, 0), time.valueOf("11:12"));
        assertEquals("11:12:13.543", time.toString(instant));

        // what is not a Date is shown as its own text
        assertEquals("soon", date.toString("soon"));
        assertNull(time.toString(null));
    }

    @Test
    void eachTypeRefusesABadValueWithItsOwnError() {
        assertEquals(TypeImplementation.INVALID_DATE_STRING, refusal(NativeTypes.DATE.getInstance(), "2004/13/12"));
        assertEquals(TypeImplementation.INVALID_TIME_STRING, refusal(NativeTypes.TIME.getInstance(), "25:00"));
        assertEquals(TypeImplementation.INVALID_DATETIME_STRING, refusal(NativeTypes.DATETIME.getInstance(), "2004/05/12 noon"));
        assertEquals(TypeImplementation.INVALID_DATETIME_STRING, refusal(NativeTypes.DATETIME.getInstance(), 1084356733543L));
        // the error shows the forms that would be accepted
        assertTrue(TypeImplementation.INVALID_DATE_STRING.contains("2004/05/12"), TypeImplementation.INVALID_DATE_STRING);
        assertTrue(TypeImplementation.INVALID_DATE_STRING.contains("2004-05-12"), TypeImplementation.INVALID_DATE_STRING);
        assertTrue(TypeImplementation.INVALID_TIME_STRING.contains("11:12:13.543"), TypeImplementation.INVALID_TIME_STRING);
    }

    @Test
    void xmlFormsCheckTheValueButKeepItAsGiven() throws Exception {
        assertEquals("2004-05-12", XMLDateType.INSTANCE.valueOf("2004-05-12"));
        assertEquals("11:12:13.5+01:00", XMLTimeType.INSTANCE.valueOf("11:12:13.5+01:00"));
        assertEquals("2004-05-12T11:12:13Z", XMLDateTimeType.INSTANCE.valueOf("2004-05-12T11:12:13Z"));
        assertEquals(TypeImplementation.INVALID_DATE_STRING, refusal(XMLDateType.INSTANCE, "2004-05-32"));
        assertEquals(TypeImplementation.INVALID_TIME_STRING, refusal(XMLTimeType.INSTANCE, "11h12"));
        assertEquals(TypeImplementation.INVALID_DATETIME_STRING, refusal(XMLDateTimeType.INSTANCE, "2004-05-12T"));
        // a Date value is shown in the standard form, as the plain type shows it
        assertEquals("2004/05/12", XMLDateType.INSTANCE.toString(local(2004, 5, 12, 0, 0, 0, 0)));
    }

    @Test
    void incrementsMoveBySecondsOrByADuration() throws Exception {
        Type dateTime = NativeTypes.DATETIME.getInstance();
        Object start = dateTime.valueOf("2004/01/31 23:59:59.000");
        assertEquals(local(2004, 2, 1, 0, 0, 0, 500), dateTime.incrementValue(start, "1.5", true));
        assertEquals(local(2004, 1, 30, 22, 59, 59, 0), dateTime.incrementValue(start, "P1DT1H", false));
        // a month on from 31 January ends on the last day of February
        assertEquals(local(2004, 2, 29, 23, 59, 59, 0), dateTime.incrementValue(start, "P1M", true));
        // a date and a time of day move too, read back from their own text
        Type date = NativeTypes.DATE.getInstance();
        assertEquals("2004/05/19", date.toString(date.incrementValue(date.valueOf("2004/05/12"), "P1W", true)));
        Type time = NativeTypes.TIME.getInstance();
        assertEquals("00:00:30.000", time.toString(time.incrementValue(time.valueOf("23:59:30"), "60", true)));
        assertThrows(ParseException.class, () -> dateTime.incrementValue(start, "tomorrow", true));
    }

    @Test
    void aLargeSecondIncrementMovesByTheExactAmount() throws Exception {
        Date start = (Date) NativeTypes.DATETIME.getInstance().valueOf("2004/01/01 00:00:00.000");
        // a year and one second: an odd number of seconds above 2^24, which a float cannot hold
        long expected = start.getTime() + 31536001000L;
        assertEquals(expected, ((Date) NativeTypes.DATETIME.getInstance().incrementValue(start, "31536001", true)).getTime());
        assertEquals(expected, ((Date) com.talnoro.type.dateTimeType.DateTimeType.getInstance().incrementValue(start, "31536001", true)).getTime());
    }
}
