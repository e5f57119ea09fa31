package com.talnoro.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import com.talnoro.utils.xml.UnicodeReader;

/**
 * Reads and writes XML documents, and records the URLs that could not be connected to.
 */
public final class XSLTTransformer {

    private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

    private static final Map<URI, String> s_failedURLConnections = new LinkedHashMap<URI, String>();

    private XSLTTransformer() {
    }

    /**
     * @return a new SAX parser that is not namespace aware, so no prefix mappings are reported
     */
    public static SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return SAXParserFactory.newInstance().newSAXParser();
    }

    /**
     * Reads the XML text at the URL, in the encoding its byte order mark tells, UTF-8 without one.
     * A URL that cannot be opened is recorded with the error message before the error is thrown.
     */
    public static String load(URL url) throws IOException {
        InputStream in;
        try {
            in = url.openStream();
        } catch (IOException e) {
            X_recordFailure(url, e);
            throw e;
        }
        try (Reader reader = new UnicodeReader(in, ENCODING)) {
            StringWriter writer = new StringWriter();
            reader.transferTo(writer);
            return writer.toString();
        }
    }

    /**
     * Writes the XML text to the file in UTF-8, replacing what it held.
     */
    public static void save(String xml, File file) throws IOException {
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            writer.write(xml);
        }
    }

    /**
     * Hands out the URLs that could not be connected to since the last call, each with its error
     * message, and forgets them, so each failure is reported once.
     */
    public static Map<URI, String> getFailedURLConnections() {
        synchronized (s_failedURLConnections) {
            Map<URI, String> failed = new HashMap<URI, String>(s_failedURLConnections);
            s_failedURLConnections.clear();
            return failed;
        }
    }

    private static void X_recordFailure(URL url, IOException e) {
        try {
            URI uri = url.toURI();
            synchronized (s_failedURLConnections) {
                s_failedURLConnections.put(uri, e.getMessage());
            }
        } catch (URISyntaxException ignored) {
            // a URL that is no URI cannot be reported by URI
        }
    }
}
