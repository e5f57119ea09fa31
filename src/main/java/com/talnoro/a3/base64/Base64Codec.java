/*
 * Encodes and decodes Base64 text in any of the alphabet variants of Base64Constants.Base64Style:
 * the characters for values 62 and 63 and the padding character (or none) are chosen, and encoded
 * text is broken into lines of a given length (0 for one line).
 */
package com.talnoro.a3.base64;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A Base64 codec with a configurable alphabet, padding and line length.
 */
public class Base64Codec {

    private static final String ALPHABET_61 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; //$NON-NLS-1$

    private final char[] m_alphabet;
    private final int[] m_values = new int[Character.MAX_VALUE + 1];
    private final Character m_pad;
    private final int m_lineLength;
    private final String m_lineSeparator;

    /**
     * @param c62 the character for value 62
     * @param c63 the character for value 63
     * @param pad the padding character, or null for no padding
     * @param lineLength the length of the encoded lines, 0 for a single line
     * @param lineSeparator what ends each encoded line but the last
     */
    public Base64Codec(Character c62, Character c63, Character pad, int lineLength, String lineSeparator) {
        m_alphabet = (ALPHABET_61 + c62 + c63).toCharArray();
        Arrays.fill(m_values, -1);
        for (int i = 0; i < m_alphabet.length; i++) {
            m_values[m_alphabet[i]] = i;
        }
        m_pad = pad;
        m_lineLength = lineLength;
        m_lineSeparator = lineSeparator;
    }

    /**
     * Encodes bytes, breaking the text into lines of the codec's line length.
     *
     * @param bytes the bytes to encode
     * @return the Base64 text
     */
    public String encodeLines(byte[] bytes) {
        final String text = encode(bytes);
        if (m_lineLength <= 0 || text.length() <= m_lineLength) {
            return text;
        }
        final StringBuilder sb = new StringBuilder(text.length() + (text.length() / m_lineLength) * m_lineSeparator.length());
        for (int i = 0; i < text.length(); i += m_lineLength) {
            if (i > 0) {
                sb.append(m_lineSeparator);
            }
            sb.append(text, i, Math.min(text.length(), i + m_lineLength));
        }
        return sb.toString();
    }

    /**
     * Encodes bytes as a single line.
     *
     * @param bytes the bytes to encode
     * @return the Base64 text
     */
    private String encode(byte[] bytes) {
        final StringBuilder sb = new StringBuilder((bytes.length + 2) / 3 * 4);
        for (int i = 0; i < bytes.length; i += 3) {
            final int remaining = Math.min(3, bytes.length - i);
            int block = (bytes[i] & 0xFF) << 16;
            if (remaining > 1) {
                block |= (bytes[i + 1] & 0xFF) << 8;
            }
            if (remaining > 2) {
                block |= bytes[i + 2] & 0xFF;
            }
            for (int j = 0; j < 4; j++) {
                if (j <= remaining) {
                    sb.append(m_alphabet[(block >> (18 - 6 * j)) & 0x3F]);
                } else if (m_pad != null) {
                    sb.append(m_pad.charValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Decodes Base64 text. Line breaks and other whitespace are skipped, and decoding stops at the
     * first padding character; padding may be missing.
     *
     * @param text the Base64 text
     * @return the decoded bytes
     * @throws IllegalArgumentException if the text holds a character outside the alphabet
     */
    public byte[] decode(String text) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
        int block = 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (m_pad != null && c == m_pad.charValue() && m_values[c] < 0) {
                break;
            }
            final int value = m_values[c];
            if (value < 0) {
                if (Character.isWhitespace(c)) {
                    continue;
                }
                throw new IllegalArgumentException("Illegal Base64 character '" + c + "' at position " + i); //$NON-NLS-1$ //$NON-NLS-2$
            }
            block = (block << 6) | value;
            count++;
            if (count == 4) {
                out.write(block >> 16);
                out.write(block >> 8);
                out.write(block);
                block = 0;
                count = 0;
            }
        }
        if (count == 2) {
            out.write(block >> 4);
        } else if (count == 3) {
            out.write(block >> 10);
            out.write(block >> 2);
        }
        return out.toByteArray();
    }
}
