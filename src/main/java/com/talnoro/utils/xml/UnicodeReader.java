package com.talnoro.utils.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.util.Arrays;

import com.talnoro.utils.EncodingTypes;
import com.talnoro.utils.EncodingTypes.EncodingType;

/**
 * Reads text from a stream whose encoding its byte order mark tells (UTF-8, UTF-16 or UTF-32, big
 * or little endian), skipping the mark; a stream without a mark is read in the given default
 * encoding. The stream is examined on the first read.
 */
public class UnicodeReader extends Reader {

    private static final int BOM_SIZE = 4;

    private final PushbackInputStream in;
    private final String defaultEncoding;
    private InputStreamReader reader;

    /**
     * @param in the stream
     * @param defaultEncoding the encoding of a stream without a byte order mark
     */
    public UnicodeReader(InputStream in, String defaultEncoding) {
        this.in = new PushbackInputStream(in, BOM_SIZE);
        this.defaultEncoding = defaultEncoding;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return reader().read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        } else {
            in.close();
        }
    }

    private InputStreamReader reader() throws IOException {
        if (reader == null) {
            byte[] bom = new byte[BOM_SIZE];
            int n = in.readNBytes(bom, 0, BOM_SIZE);
            EncodingType type = EncodingTypes.getBomEncoding(Arrays.copyOf(bom, n));
            int bomLength = type == null ? 0 : type.getBOMLength();
            if (n > bomLength) {
                in.unread(bom, bomLength, n - bomLength);
            }
            reader = new InputStreamReader(in, type == null ? defaultEncoding : type.getName());
        }
        return reader;
    }
}
