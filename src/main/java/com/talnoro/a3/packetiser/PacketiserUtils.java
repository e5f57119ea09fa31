/*
 * Turns a token string with backslash escapes into bytes. The unescaped text is encoded with the
 * given charset, or with ISO-8859-1 when none is given.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.utils.EncodingTypes;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.commons.lang.StringUtils;

public class PacketiserUtils {
    public static byte[] formatToken(String original, Charset encoding) {
        // A null token yields an empty array, not null.
        if (original == null) {
            return new byte[0];
        }
        StringBuffer sb = new StringBuffer(256);
        int i = 0;
        char c;
        while (i < original.length()) {
            c = original.charAt(i++);
            // A backslash as the last character has nothing to escape and is copied as a literal
            // backslash.
            if (c == '\\' && i < original.length()) {
                c = original.charAt(i++);
                switch (c) {
                    case '\\':
                        sb.append('\\');
                        break;
                    case 'x':
                        // two hex digits; otherwise the escape is kept as written
                        boolean badX = true;
                        if (i + 2 <= original.length()) {
                            try {
                                // Two hex digits become one char from 0 to 255, for example \x41
                                // becomes 'A'; the charset then decides its bytes, so \xE9 is one
                                // byte in ISO-8859-1 but two in UTF-8.
                                Integer val = Integer.valueOf(original.substring(i, i + 2), 16);
                                sb.append((char) val.intValue());
                                i += 2;
                                badX = false;
                            }
                            catch (RuntimeException e) {
                                // not a hex value
                            }
                        }
                        if (badX) {
                            sb.append('\\');
                            sb.append(c);
                        }
                        break;
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case '0':
                        sb.append('\0');
                        break;
                    // Unknown escapes such as \q keep both characters.
                    default:
                        sb.append('\\');
                        sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        // ISO-8859-1 maps chars 0 to 255 to single bytes, so escaped hex values keep their value
        // by default. The encoded bytes pass through EncodingTypes.removeBom before being
        // returned.
        return EncodingTypes.removeBom(sb.toString().getBytes(encoding == null ? StandardCharsets.ISO_8859_1 : encoding));
    }

    public static byte[] formatToken(String original, String charset) throws UnsupportedCharsetException, IllegalCharsetNameException {
        // A null, empty or whitespace-only name uses the ISO-8859-1 default; any other name goes
        // to Charset.forName, which throws the declared exceptions for unknown or malformed names.
        if(StringUtils.isBlank(charset)) {
            return formatToken(original, (Charset) null);
        }
        return formatToken(original, Charset.forName(charset));
    }
}
