/*
 * Checks Base64Codec, built from its two alphabet characters, an optional pad, a line length and a
 * line separator, by encoding a five-byte array and decoding it back.
 */
package com.talnoro.a3.base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The codec behind the Base64 expander: alphabet variants, padding and line breaks.
 */
class Base64CodecTest {

    /**
     * Five bytes: the first three make one four-character group and the last two make three
     * characters, padded to four when a pad is set. With line length 4 that gives two lines.
     */
    private static final byte[] DATA = {(byte) 0xFB, (byte) 0xFF, 'h', 'i', '!'};

    @Test
    void standardAlphabetWithPaddingAndLinesRoundTrips() {
        Base64Codec codec = new Base64Codec('+', '/', '=', 4, "\r\n");
        String text = codec.encodeLines(DATA);
        assertEquals("+/9o\r\naSE=", text);
        assertArrayEquals(DATA, codec.decode(text));
    }

    @Test
    void urlAlphabetWithoutPaddingRoundTrips() {
        // A null pad and length 0 give one unpadded line of seven characters. Decoding YWI shows
        // that input without padding is accepted.
        Base64Codec codec = new Base64Codec('-', '_', null, 0, "\r\n");
        assertEquals("-_9oaSE", codec.encodeLines(DATA));
        assertArrayEquals(DATA, codec.decode("-_9oaSE"));
        assertArrayEquals("ab".getBytes(StandardCharsets.US_ASCII), codec.decode("YWI"));
    }

    @Test
    void characterOutsideTheAlphabetIsRejected() {
        Base64Codec codec = new Base64Codec('-', '_', null, 0, "\r\n");
        // Plus and slash belong to the standard alphabet but not to this one, so decoding throws.
        assertThrows(IllegalArgumentException.class, () -> codec.decode("+/9o"));
    }
}
