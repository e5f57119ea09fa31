package com.talnoro.utils.xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

import javax.xml.namespace.QName;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.util.XMLChar;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParentNode;
import nu.xom.Serializer;
import nu.xom.Text;

/**
 * Helpers for XML text: escaping, encodings, formatting, and looking up DOM elements.
 */
public final class XMLUtils {

    private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$
    private static final int FORMAT_INDENT = 4;
    private static final int HEAD_SIZE = 1024;
    private static final Pattern DECLARED_ENCODING = Pattern
            .compile("^\\s*<\\?xml\\s[^>]*?encoding\\s*=\\s*[\"']([A-Za-z][A-Za-z0-9._:-]*)[\"']"); //$NON-NLS-1$
    private static final Pattern CHARACTER_REFERENCE = Pattern.compile("&(?:#([0-9]+)|#[xX]([0-9a-fA-F]+)|(lt|gt|amp|quot|apos));"); //$NON-NLS-1$

    private XMLUtils() {
    }

    /**
     * Escapes the characters that XML text and attribute values cannot hold as they are: &amp;,
     * &lt;, &gt;, " and '.
     *
     * @param text the text, may be null
     * @param escapeNonAscii true to write every character above 127 as a character reference
     * @return the escaped text, null for null
     */
    public static String escapeXML(String text, boolean escapeNonAscii) {
        return escapeXML(text, escapeNonAscii, false);
    }

    /**
     * Escapes the characters that XML text and attribute values cannot hold as they are, as
     * {@link #escapeXML(String, boolean)} does.
     *
     * @param escapeCarriageReturns true to write carriage returns as {@code &#13;}, so that a
     *            parser does not turn them into line feeds
     */
    public static String escapeXML(String text, boolean escapeNonAscii, boolean escapeCarriageReturns) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;"); //$NON-NLS-1$
                break;
            case '<':
                sb.append("&lt;"); //$NON-NLS-1$
                break;
            case '>':
                sb.append("&gt;"); //$NON-NLS-1$
                break;
            case '"':
                sb.append("&quot;"); //$NON-NLS-1$
                break;
            case '\'':
                sb.append("&apos;"); //$NON-NLS-1$
                break;
            case '\r':
                sb.append(escapeCarriageReturns ? "&#13;" : "\r"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            default:
                if (escapeNonAscii && c > 127) {
                    int codePoint = text.codePointAt(i);
                    sb.append("&#").append(codePoint).append(';'); //$NON-NLS-1$
                    i += Character.charCount(codePoint) - 1;
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the five predefined entities and numeric character references with the characters
     * they stand for. Other text, including unknown entities, is kept.
     *
     * @param text the text, may be null
     * @return the unescaped text, null for null
     */
    public static String unescapeXML(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        Matcher matcher = CHARACTER_REFERENCE.matcher(text);
        StringBuffer sb = new StringBuffer(text.length());
        while (matcher.find()) {
            String replacement;
            try {
                if (matcher.group(1) != null) {
                    replacement = new String(Character.toChars(Integer.parseInt(matcher.group(1))));
                } else if (matcher.group(2) != null) {
                    replacement = new String(Character.toChars(Integer.parseInt(matcher.group(2), 16)));
                } else {
                    replacement = entity(matcher.group(3));
                }
            } catch (IllegalArgumentException e) {
                replacement = matcher.group();
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static String entity(String name) {
        switch (name) {
        case "lt": //$NON-NLS-1$
            return "<"; //$NON-NLS-1$
        case "gt": //$NON-NLS-1$
            return ">"; //$NON-NLS-1$
        case "amp": //$NON-NLS-1$
            return "&"; //$NON-NLS-1$
        case "quot": //$NON-NLS-1$
            return "\""; //$NON-NLS-1$
        default:
            return "'"; //$NON-NLS-1$
        }
    }

    /**
     * @param xml XML text
     * @return the encoding its XML declaration names, or null if it names none
     */
    public static String getEncoding(String xml) {
        if (xml == null) {
            return null;
        }
        String head = xml.length() > 0 && xml.charAt(0) == '\uFEFF' ? xml.substring(1) : xml;
        Matcher matcher = DECLARED_ENCODING.matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * @param xml XML as bytes
     * @return the encoding of the bytes: from a byte order mark, else from the XML declaration,
     *         else UTF-8
     */
    public static String getEncoding(byte[] xml) {
        String encoding = detectEncoding(xml, xml.length);
        return encoding == null ? DEFAULT_ENCODING : encoding;
    }

    /**
     * Finds the encoding of XML from the start of a stream (a byte order mark or the XML
     * declaration). A stream that supports marks is reset to where it was.
     *
     * @param in the stream
     * @param defaultEncoding the answer when the start tells no encoding
     * @return the encoding
     * @throws IOException when the stream cannot be read
     */
    public static String getFileEncoding(InputStream in, String defaultEncoding) throws IOException {
        boolean mark = in.markSupported();
        if (mark) {
            in.mark(HEAD_SIZE);
        }
        byte[] head = new byte[HEAD_SIZE];
        int n = in.readNBytes(head, 0, HEAD_SIZE);
        if (mark) {
            in.reset();
        }
        String encoding = detectEncoding(head, n);
        return encoding == null ? defaultEncoding : encoding;
    }

    private static String detectEncoding(byte[] head, int length) {
        if (length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return "UTF-8"; //$NON-NLS-1$
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE"; //$NON-NLS-1$
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE"; //$NON-NLS-1$
        }
        if (length >= 4 && head[0] == 0 && head[1] == '<' && head[2] == 0 && head[3] == '?') {
            return "UTF-16BE"; //$NON-NLS-1$
        }
        if (length >= 4 && head[0] == '<' && head[1] == 0 && head[2] == '?' && head[3] == 0) {
            return "UTF-16LE"; //$NON-NLS-1$
        }
        return getEncoding(new String(head, 0, length, StandardCharsets.ISO_8859_1));
    }

    /**
     * @param in a stream of XML
     * @return an input source for a parser, which finds the encoding itself
     */
    public static InputSource createInputSource(InputStream in) {
        return new InputSource(in);
    }

    /**
     * @param in a stream of XML
     * @return an input source that reads the stream as characters, in the encoding its byte order
     *         mark or XML declaration names (UTF-8 without either), skipping any byte order mark
     */
    public static InputSource createUnicodeInputSource(InputStream in) {
        BufferedInputStream buffered = new BufferedInputStream(in);
        String encoding;
        try {
            encoding = getFileEncoding(buffered, DEFAULT_ENCODING);
        } catch (IOException e) {
            encoding = DEFAULT_ENCODING;
        }
        return new InputSource(new UnicodeReader(buffered, encoding));
    }

    /**
     * Lays XML text out again: indented one element to a line, or condensed onto one line. Text
     * made only of white space between elements is dropped; other text is kept.
     *
     * @param xml the XML text
     * @param condensed true for one line, false for indented lines
     * @param encoding the encoding the XML declaration names; null for UTF-8
     * @param xmlDeclaration true to start with an XML declaration
     * @return the laid-out text
     * @throws DataFormatException when the text is not well-formed XML
     */
    public static String formatContents(String xml, boolean condensed, String encoding, boolean xmlDeclaration)
            throws DataFormatException {
        String charset = encoding == null || encoding.trim().length() == 0 ? DEFAULT_ENCODING : encoding.trim();
        Document document;
        try {
            document = newBuilder().build(new StringReader(xml));
        } catch (Exception e) {
            DataFormatException dfe = new DataFormatException(e.getMessage());
            dfe.initCause(e);
            throw dfe;
        }
        dropFormattingWhitespace(document.getRootElement());
        try {
            byte[] bytes = serialize(document, condensed ? 0 : FORMAT_INDENT, charset, xmlDeclaration);
            return new String(bytes, Charset.forName(charset)).trim();
        } catch (IOException | IllegalArgumentException e) {
            DataFormatException dfe = new DataFormatException(e.getMessage());
            dfe.initCause(e);
            throw dfe;
        }
    }

    /**
     * Writes a document as UTF-8 bytes with an XML declaration.
     *
     * @param document the document
     * @param indent spaces of indentation for each level; 0 writes no line breaks
     * @return the bytes
     * @throws IOException when the document cannot be written
     */
    public static byte[] serializeDocument(Document document, int indent) throws IOException {
        return serialize(document, indent, DEFAULT_ENCODING, true);
    }

    private static byte[] serialize(Document document, int indent, String encoding, final boolean xmlDeclaration)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Serializer serializer;
        try {
            serializer = new Serializer(out, encoding) {
                @Override
                protected void writeXMLDeclaration() throws IOException {
                    if (xmlDeclaration) {
                        super.writeXMLDeclaration();
                    }
                }
            };
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unsupported encoding: " + encoding, e); //$NON-NLS-1$
        }
        serializer.setIndent(indent);
        serializer.setLineSeparator("\n"); //$NON-NLS-1$
        serializer.write(document);
        return out.toByteArray();
    }

    private static Builder newBuilder() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        reader.setErrorHandler(new DefaultHandler());
        return new Builder(reader);
    }

    /** Removes white-space-only text beside child elements, which only lays the XML out. */
    private static void dropFormattingWhitespace(ParentNode parent) {
        boolean hasElements = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChild(i) instanceof nu.xom.Element) {
                hasElements = true;
                dropFormattingWhitespace((nu.xom.Element) parent.getChild(i));
            }
        }
        if (!hasElements) {
            return;
        }
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (parent.getChild(i) instanceof Text && parent.getChild(i).getValue().trim().length() == 0) {
                parent.removeChild(i);
            }
        }
    }

    /**
     * Writes every empty-element tag in split form: {@code <a x="1"/>} becomes
     * {@code <a x="1"></a>}. Comments, CDATA sections, processing instructions, declarations and
     * attribute values are left as they are.
     *
     * @param xml the XML text, may be null
     * @return the text in split form, null for null
     */
    public static String splitForm(String xml) {
        if (xml == null || xml.indexOf("/>") < 0) { //$NON-NLS-1$
            return xml;
        }
        StringBuilder sb = new StringBuilder(xml.length() + 32);
        int i = 0;
        int length = xml.length();
        while (i < length) {
            char c = xml.charAt(i);
            if (c != '<') {
                sb.append(c);
                i++;
            } else if (xml.startsWith("<!--", i)) { //$NON-NLS-1$
                i = copyThrough(xml, i, "-->", sb); //$NON-NLS-1$
            } else if (xml.startsWith("<![CDATA[", i)) { //$NON-NLS-1$
                i = copyThrough(xml, i, "]]>", sb); //$NON-NLS-1$
            } else if (xml.startsWith("<?", i)) { //$NON-NLS-1$
                i = copyThrough(xml, i, "?>", sb); //$NON-NLS-1$
            } else if (xml.startsWith("<!", i) || xml.startsWith("</", i)) { //$NON-NLS-1$ //$NON-NLS-2$
                i = copyThrough(xml, i, ">", sb); //$NON-NLS-1$
            } else {
                int nameEnd = i + 1;
                while (nameEnd < length && !Character.isWhitespace(xml.charAt(nameEnd)) && xml.charAt(nameEnd) != '/'
                        && xml.charAt(nameEnd) != '>') {
                    nameEnd++;
                }
                String name = xml.substring(i + 1, nameEnd);
                int j = nameEnd;
                char quote = 0;
                while (j < length) {
                    char d = xml.charAt(j);
                    if (quote != 0) {
                        if (d == quote) {
                            quote = 0;
                        }
                    } else if (d == '"' || d == '\'') {
                        quote = d;
                    } else if (d == '>') {
                        break;
                    }
                    j++;
                }
                if (j >= length) {
                    sb.append(xml, i, length);
                    break;
                }
                if (xml.charAt(j - 1) == '/' && name.length() > 0) {
                    sb.append(xml, i, j - 1).append("></").append(name).append('>'); //$NON-NLS-1$
                } else {
                    sb.append(xml, i, j + 1);
                }
                i = j + 1;
            }
        }
        return sb.toString();
    }

    private static int copyThrough(String xml, int start, String end, StringBuilder sb) {
        int stop = xml.indexOf(end, start + 1);
        int next = stop < 0 ? xml.length() : stop + end.length();
        sb.append(xml, start, next);
        return next;
    }

    /**
     * @param name a name
     * @return true if the name is a valid XML element name
     */
    public static boolean isValidElementName(String name) {
        return name != null && XMLChar.isValidName(name);
    }

    /**
     * @param parent an element, may be null
     * @param namespace the namespace of the wanted element, null or empty for none
     * @param localName the local name of the wanted element
     * @return the first child element of that name, or null if there is none or parent is null
     */
    public static Element getNode(Element parent, String namespace, String localName) {
        if (parent == null) {
            return null;
        }
        String ns = namespace == null ? "" : namespace; //$NON-NLS-1$
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String childNs = child.getNamespaceURI() == null ? "" : child.getNamespaceURI(); //$NON-NLS-1$
                String childName = child.getLocalName() == null ? child.getNodeName() : child.getLocalName();
                if (ns.equals(childNs) && localName.equals(childName)) {
                    return (Element) child;
                }
            }
        }
        return null;
    }

    /**
     * @param parent an element, may be null
     * @param name the qualified name of the wanted element
     * @return the first child element of that name, or null if there is none or parent is null
     */
    public static Element getNode(Element parent, QName name) {
        return getNode(parent, name.getNamespaceURI(), name.getLocalPart());
    }

    /**
     * @param parent an element
     * @param namespace the namespace of the wanted elements
     * @param localName the local name of the wanted elements
     * @return every element of that name below the parent, in document order
     */
    public static NodeList getNodes(Element parent, String namespace, String localName) {
        return parent.getElementsByTagNameNS(namespace, localName);
    }
}
