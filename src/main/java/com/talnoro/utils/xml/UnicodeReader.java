package com.talnoro.utils.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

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
     * @param defaultEncoding the encoding of a stream without a byte order mark; null for the
     *            platform's default
     */
    public UnicodeReader(InputStream in, String defaultEncoding) {
        this.in = new PushbackInputStream(in, BOM_SIZE);
        this.defaultEncoding = defaultEncoding;
    }

    /**
     * @return the encoding used, or null before the first read
     */
    public String getEncoding() {
        return reader == null ? null : reader.getEncoding();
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
            int n = 0;
            int read;
            while (n < BOM_SIZE && (read = in.read(bom, n, BOM_SIZE - n)) > 0) {
                n += read;
            }
            String encoding;
            int bomLength;
            if (n >= 4 && bom[0] == 0 && bom[1] == 0 && (bom[2] & 0xFF) == 0xFE && (bom[3] & 0xFF) == 0xFF) {
                encoding = "UTF-32BE"; //$NON-NLS-1$
                bomLength = 4;
            } else if (n >= 4 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE && bom[2] == 0 && bom[3] == 0) {
                encoding = "UTF-32LE"; //$NON-NLS-1$
                bomLength = 4;
            } else if (n >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF) {
                encoding = "UTF-8"; //$NON-NLS-1$
                bomLength = 3;
            } else if (n >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
                encoding = "UTF-16BE"; //$NON-NLS-1$
                bomLength = 2;
            } else if (n >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
                encoding = "UTF-16LE"; //$NON-NLS-1$
                bomLength = 2;
            } else {
                encoding = defaultEncoding;
                bomLength = 0;
            }
            if (n > bomLength) {
                in.unread(bom, bomLength, n - bomLength);
            }
            reader = encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
        }
        return reader;
    }
}
