/*
 * Checks GeneralUtils helpers for hex text, decoding bytes past a byte order mark, encoding and
 * decoding URI text, splitting that respects quotes, lenient number parsing, word wrapping and
 * unique ids.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class GeneralUtilsTest {

    @Test
    void hexRoundTripAndChecks() {
        byte[] bytes = { 0x00, 0x41, (byte) 0xFF, 0x7F };
        // toHex writes upper case while fromHex reads lower case.
        assertEquals("0041FF7F", GeneralUtils.toHex(bytes));
        assertArrayEquals(bytes, GeneralUtils.fromHex("0041ff7f"));
        assertTrue(GeneralUtils.isHexString("41"));
        // Odd length or a non-hex digit fails isHexString, and fromHex throws
        // IllegalArgumentException for the latter.
        assertFalse(GeneralUtils.isHexString("414"));
        assertFalse(GeneralUtils.isHexString("4G"));
        assertThrows(IllegalArgumentException.class, () -> GeneralUtils.fromHex("4G"));
    }

    @Test
    void bytesDecodeWithoutByteOrderMark() {
        byte[] withBom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i' };
        // The UTF-8 mark is dropped before decoding, so only "hi" is left.
        assertEquals("hi", GeneralUtils.convertBytesToString(withBom, "UTF-8"));
        assertEquals("6869", GeneralUtils.convertStringToHexString("hi", "UTF-8"));
    }

    @Test
    void uriTextEncodesForParsingAndDecodesForDisplay() {
        // Spaces are encoded but the existing %20 is left as it is, not encoded again.
        String encoded = GeneralUtils.encodeURIString("file:/my schemas/a%20b.xsd");
        assertEquals("file:/my%20schemas/a%20b.xsd", encoded);
        assertEquals("file:/my schemas/a b.xsd", GeneralUtils.formatURIString(encoded));
        assertEquals("http://h/caf\u00e9", GeneralUtils.formatURIString("http://h/caf%C3%A9"));
        // A % with no hex digits after it stays literal instead of failing.
        assertEquals("http://h/100%", GeneralUtils.formatURIString("http://h/100%"));
    }

    @Test
    void splittingHonoursQuotesAndLastSeparator() {
        // The "/" inside the quoted predicate does not split.
        assertEquals(Arrays.asList("a", "b[@x='1/2']", "c"), GeneralUtils.splitString("a/b[@x='1/2']/c", "/", "'"));
        PairValue<String, String> parts = GeneralUtils.splitAtLast("a/b/c", "/");
        assertEquals(PairValue.of("a/b", "c"), parts);
        // With no separator the head is the empty string.
        assertEquals(PairValue.of("", "c"), GeneralUtils.splitAtLast("c", "/"));
    }

    @Test
    void numbersParse() {
        assertArrayEquals(new int[] { 0, 2 }, GeneralUtils.toInts("0, 2"));
        assertEquals(0, GeneralUtils.toInts("").length);
        // Surrounding spaces are trimmed, and text that is no number gives 0.
        assertEquals(12, GeneralUtils.lazyParseInt(" 12 "));
        assertEquals(0, GeneralUtils.lazyParseInt("x"));
    }

    @Test
    void wordwrapBreaksAtSpaces() {
        // At width 6, "aaa bb" fills a line exactly, and the 8-character word is kept whole on its
        // own line.
        assertEquals("aaa bb\ncc\ndddddddd\ne", GeneralUtils.wordwrapText("aaa bb cc dddddddd e", 6));
        // "xsi" and "xsi1" are taken, so the lowest free suffix is 2.
        assertEquals("xsi2", GeneralUtils.uniqueId("xsi", Arrays.asList("xsi", "xsi1")));
        assertEquals("6869", GeneralUtils.toHex("hi".getBytes(StandardCharsets.US_ASCII)));
    }
}
