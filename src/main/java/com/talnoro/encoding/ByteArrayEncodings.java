package com.talnoro.encoding;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

/**
 * Character encodings for the text of byte arrays.
 */
public final class ByteArrayEncodings {

    private ByteArrayEncodings() {
    }

    /**
     * @param encoding an encoding name, may be null
     * @return true if this Java runtime supports the encoding
     */
    public static boolean checkEncoding(String encoding) {
        if (encoding == null || encoding.trim().length() == 0) {
            return false;
        }
        try {
            return Charset.isSupported(encoding.trim());
        } catch (IllegalCharsetNameException e) {
            return false;
        }
    }
}
