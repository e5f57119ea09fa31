/*
 * Checks ISO8601DurationParser field by field on valid durations, the inputs it refuses by
 * exception or by false from validateISOFormattedString, and the DATETIME type's increment check,
 * which takes plain seconds or duration text.
 */
package com.talnoro.type.dateTimeType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.type.NativeTypes;
import com.talnoro.utils.datetime.Duration;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

/**
 * The duration parser behind date-time increments: date and time parts, weeks alone, and the
 * forms it refuses.
 */
class ISO8601DurationParserTest {

    /**
     * JUnit makes a new test instance for each method by default, so each test gets its own
     * parser.
     */
    private final ISO8601DurationParser parser = new ISO8601DurationParser();

    @Test
    void readsDateAndTimePartsOrWeeks() throws Exception {
        Duration d = parser.getDuration("P1Y2M3DT4H5M6S");
        assertEquals(1, d.getYear());
        assertEquals(2, d.getMonth());
        assertEquals(3, d.getDay());
        assertEquals(4, d.getHour());
        assertEquals(5, d.getMinute());
        assertEquals(6, d.getSecond());

        // M means minutes after the T and months before it.
        assertEquals(5, parser.getDuration("PT5M").getMinute());
        assertEquals(5, parser.getDuration("P5M").getMonth());
        // A week form fills only the week field; 2W is not turned into 14 days.
        Duration weeks = parser.getDuration("P2W");
        assertEquals(2, weeks.getWeek());
        assertEquals(0, weeks.getDay());
    }

    @Test
    void refusesWhatIsNotADuration() {
        // A missing leading P, a P with no parts, and null all raise ParseException.
        assertThrows(ParseException.class, () -> parser.getDuration(null));
        assertThrows(ParseException.class, () -> parser.getDuration("1D"));
        assertThrows(ParseException.class, () -> parser.getDuration("P"));
        // validateISOFormattedString answers false instead of throwing.
        assertFalse(parser.validateISOFormattedString("PXD"));
        assertTrue(parser.validateISOFormattedString("P1D"));
    }

    @Test
    void dateTimeIncrementsAreSecondsOrDurations() {
        // Both a plain number of seconds, fractions allowed, and a duration pass; free text does
        // not.
        assertTrue(NativeTypes.DATETIME.getInstance().isValidIncrementValue("1.5"));
        assertTrue(NativeTypes.DATETIME.getInstance().isValidIncrementValue("P1DT2H"));
        assertFalse(NativeTypes.DATETIME.getInstance().isValidIncrementValue("tomorrow"));
    }

    @Test
    void fractionalSecondsAreRefusedNotReadAsTheirFraction() {
        // A fraction of a second is refused outright, and the increment check refuses the same
        // text.
        assertThrows(ParseException.class, () -> parser.getDuration("PT5.2S"));
        assertFalse(NativeTypes.DATETIME.getInstance().isValidIncrementValue("PT5.2S"));
    }
}
