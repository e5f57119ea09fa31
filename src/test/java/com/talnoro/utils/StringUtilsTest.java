/*
 * Checks StringUtils escaping schemes: a join and split whose escape character marks both
 * separators and itself, a path form where a doubled separator is a literal one, splitting into
 * lines across every line-break style, and blank and empty checks.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void escapedJoinAndSplitRoundTrip() {
        List<String> items = Arrays.asList("view", "a,b", "c/d", "", "e/,");
        // '/' escapes both ',' and itself: "a,b" becomes "a/,b", "c/d" becomes "c//d", "e/,"
        // becomes "e///,", and the empty item stays empty between two commas.
        String joined = StringUtils.join(items, ',', '/');
        assertEquals("view,a/,b,c//d,,e///,", joined);
        assertEquals(items, StringUtils.split(joined, ',', '/'));
        // null gives null, while "" gives an empty list rather than a list with one empty string.
        assertNull(StringUtils.split(null, ',', '/'));
        assertTrue(StringUtils.split("", ',', '/').isEmpty());
    }

    @Test
    void doubleEscapedPathsRoundTrip() {
        assertEquals(Arrays.asList("a/b", "c"), StringUtils.splitDoubleEscaped("a//b/c", '/'));
        // The doubled slash at 1 is skipped, so the first single one is at 4; "a//b" has none and
        // gives -1.
        assertEquals(4, StringUtils.indexOfSkippingDoubleEscapes("a//b/c", '/', 0));
        assertEquals(-1, StringUtils.indexOfSkippingDoubleEscapes("a//b", '/', 0));
        List<String> segments = Arrays.asList("BODY", "x/y", "z");
        String path = StringUtils.joinDoubleEscape(segments.iterator(), '/');
        assertEquals("BODY/x//y/z", path);
        assertEquals(segments, StringUtils.splitDoubleEscaped(path, '/'));
    }

    @Test
    void linesSplitOnEveryLineBreakStyle() {
        // CRLF, lone CR and LF all end a line, and the trailing break adds no empty last line.
        assertEquals(Arrays.asList("-Xmx1g", "-Da=b", "-Dc"), StringUtils.getLines("-Xmx1g\r\n-Da=b\r-Dc\n"));
        assertEquals("first", StringUtils.getLine("first\nsecond", 0));
        assertEquals("second", StringUtils.getLine("first\nsecond", 1));
        // An index past the last line gives null, and null text gives an empty list.
        assertNull(StringUtils.getLine("first", 1));
        assertEquals(Collections.emptyList(), StringUtils.getLines(null));
    }

    @Test
    void blankAndEmptyChecks() {
        assertTrue(StringUtils.isBlankOrNull(" \t"));
        assertTrue(StringUtils.isBlankOrNull(null));
        assertTrue(StringUtils.isNotBlank(" x "));
        // Whitespace counts as blank but not as empty.
        assertTrue(!StringUtils.isEmptyOrNull(" "));
        assertEquals(1, StringUtils.count("/Order", '/'));
        assertEquals("a b c", StringUtils.replace("a%20b%20c", "%20", " "));
    }
}
