package com.talnoro.config;

import com.talnoro.utils.throwable.GHException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A Config held in memory and read from or written to XML. Each node is an element named after the
 * node, its parameters are the element's attributes, its text value the element's text and its
 * children the child elements, in order. Characters that XML 1.0 cannot hold are written as
 * {@link #ESCAPE} followed by four hex digits, and {@link #decode(String)} turns them back.
 */
public class SimpleXMLConfig implements Config {

    /**
     * Starts an encoded character in written text and attribute values.
     */
    public static final char ESCAPE = '\uE000';

    /**
     * The element name written for a node that has no name.
     */
    public static final String UNNAMED = "config"; //$NON-NLS-1$

    private String m_name;
    private String m_text;
    private final Map<String, String> m_parameters = new LinkedHashMap<String, String>();
    private final List<Config> m_children = new ArrayList<Config>();

    /**
     * Creates an empty node with no name.
     */
    public SimpleXMLConfig() {
    }

    /**
     * Creates an empty node with the given name.
     */
    public SimpleXMLConfig(String name) {
        m_name = name;
    }

    /**
     * Reads a config from an XML stream.
     *
     * @throws GHException if the stream cannot be read or is not well-formed XML
     */
    public static SimpleXMLConfig create(InputStream in) throws GHException {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.load(in);
        return config;
    }

    /**
     * Reads a config from XML text.
     *
     * @throws GHException if the text is not well-formed XML
     */
    public static SimpleXMLConfig createFromString(String xml) throws GHException {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.loadFromString(xml);
        return config;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setName(String name) {
        m_name = name;
    }

    @Override
    public Config createNew() {
        return new SimpleXMLConfig();
    }

    @Override
    public Config createNew(String name) {
        return new SimpleXMLConfig(name);
    }

    @Override
    public void addChild(Config child) {
        for (Config c : m_children) {
            if (c == child) {
                return;
            }
        }
        m_children.add(child);
    }

    @Override
    public boolean removeChild(Config child) {
        for (Iterator<Config> it = m_children.iterator(); it.hasNext();) {
            if (it.next() == child) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public Config getChild(String name) {
        return getChild(name, null);
    }

    @Override
    public Config getChild(String name, Config defaultValue) {
        for (Config c : m_children) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return defaultValue;
    }

    @Override
    public List<Config> getChildren() {
        return new ArrayList<Config>(m_children);
    }

    @Override
    public List<Config> getChildrenCalled(String name) {
        List<Config> result = new ArrayList<Config>();
        for (Config c : m_children) {
            if (name.equals(c.getName())) {
                result.add(c);
            }
        }
        return result;
    }

    @Override
    public Iterator<Config> getChildren_iterator() {
        return getChildren().iterator();
    }

    @Override
    public Iterator<Config> getChildrenWithName_iterator(String name) {
        return getChildrenCalled(name).iterator();
    }

    @Override
    public void clear() {
        m_parameters.clear();
        m_children.clear();
        m_text = null;
    }

    @Override
    public boolean isNotEmpty() {
        return !m_parameters.isEmpty() || !m_children.isEmpty() || m_text != null;
    }

    @Override
    public void copyTo(Config target) {
        if (target == this) {
            return;
        }
        target.clear();
        copyInto(this, target);
    }

    private static void copyInto(Config source, Config target) {
        target.setName(source.getName());
        target.setTextValue(source.getTextValue());
        for (String key : source.getParameters_keySet()) {
            target.set(key, source.getString(key));
        }
        for (Config child : source.getChildren()) {
            Config copy = target.createNew();
            copyInto(child, copy);
            target.addChild(copy);
        }
    }

    @Override
    public String getTextValue() {
        return m_text;
    }

    @Override
    public void setTextValue(String value) {
        m_text = value;
    }

    @Override
    public Set<String> getParameters_keySet() {
        return m_parameters.keySet();
    }

    @Override
    public boolean getParameters_containsKey(String key) {
        return m_parameters.containsKey(key);
    }

    @Override
    public String getParameters_remove(String key) {
        return m_parameters.remove(key);
    }

    @Override
    public void removeParameter(String key) {
        m_parameters.remove(key);
    }

    @Override
    public String getString(String key) {
        return m_parameters.get(key);
    }

    @Override
    public String getString(String key, String defaultValue) {
        String value = m_parameters.get(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = m_parameters.get(key);
        return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Integer value = getInteger(key, null);
        return value != null ? value.intValue() : defaultValue;
    }

    @Override
    public Integer getInteger(String key, Integer defaultValue) {
        String value = m_parameters.get(key);
        if (value != null) {
            try {
                return Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    @Override
    public short getShort(String key, short defaultValue) {
        String value = m_parameters.get(key);
        if (value != null) {
            try {
                return Short.parseShort(value.trim());
            } catch (NumberFormatException e) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String value = m_parameters.get(key);
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    @Override
    public <E extends Enum<E>> E getEnum(Class<E> type, String key) {
        return getEnum(type, key, null);
    }

    @Override
    public <E extends Enum<E>> E getEnum(Class<E> type, String key, E defaultValue) {
        return toEnum(type, m_parameters.get(key), defaultValue);
    }

    @Override
    public <E extends Enum<E>> E getEnumForTextValue(Class<E> type, E defaultValue) {
        return toEnum(type, m_text, defaultValue);
    }

    /**
     * The constant named by value, or whose older representation it is, or defaultValue.
     */
    static <E extends Enum<E>> E toEnum(Class<E> type, String value, E defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(value)) {
                return constant;
            }
        }
        for (E constant : type.getEnumConstants()) {
            if (constant instanceof MigrateToEnum
                    && ((MigrateToEnum) constant).representations().contains(value)) {
                return constant;
            }
        }
        return defaultValue;
    }

    @Override
    public void set(String key, String value) {
        if (value == null) {
            m_parameters.remove(key);
        } else {
            m_parameters.put(key, value);
        }
    }

    @Override
    public void setString(String key, String value) {
        set(key, value);
    }

    @Override
    public void set(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    @Override
    public void set(String key, int value) {
        set(key, String.valueOf(value));
    }

    @Override
    public void set(String key, long value) {
        set(key, String.valueOf(value));
    }

    @Override
    public void set(String key, Integer value) {
        set(key, value == null ? null : value.toString());
    }

    @Override
    public void set(String key, Enum<?> value) {
        set(key, value == null ? null : value.name());
    }

    // ---- reading ----

    /**
     * Replaces the content of this node with the root element of an XML stream.
     *
     * @throws GHException if the stream cannot be read or is not well-formed XML
     */
    public void load(InputStream in) throws GHException {
        load(new InputSource(in), null);
    }

    /**
     * Replaces the content of this node with the root element of an XML stream; systemId names the
     * source in error messages and resolves relative references.
     *
     * @throws GHException if the stream cannot be read or is not well-formed XML
     */
    public void load(InputStream in, String systemId) throws GHException {
        InputSource source = new InputSource(in);
        source.setSystemId(systemId);
        load(source, systemId);
    }

    /**
     * Replaces the content of this node with the root element of an XML file.
     *
     * @throws GHException if the file cannot be read or is not well-formed XML
     */
    public void loadFromFile(String fileName) throws GHException {
        try (InputStream in = new FileInputStream(fileName)) {
            load(in, new File(fileName).toURI().toString());
        } catch (IOException e) {
            throw new GHException("Cannot read the config file " + fileName + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Replaces the content of this node with the root element of XML text.
     *
     * @throws GHException if the text is not well-formed XML
     */
    public void loadFromString(String xml) throws GHException {
        load(new InputSource(new StringReader(xml)), null);
    }

    private void load(InputSource source, String systemId) throws GHException {
        final Deque<Config> open = new ArrayDeque<Config>();
        final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
        final Deque<Boolean> withChildren = new ArrayDeque<Boolean>();
        final SimpleXMLConfig root = new SimpleXMLConfig();
        DefaultHandler handler = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                Config config;
                if (open.isEmpty()) {
                    config = root;
                } else {
                    config = open.peek().createNew();
                    open.peek().addChild(config);
                    withChildren.pop();
                    withChildren.push(Boolean.TRUE);
                }
                config.setName(qName);
                for (int i = 0; i < attributes.getLength(); i++) {
                    config.set(attributes.getQName(i), decode(attributes.getValue(i)));
                }
                open.push(config);
                texts.push(new StringBuilder());
                withChildren.push(Boolean.FALSE);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                texts.peek().append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                Config config = open.pop();
                String text = texts.pop().toString();
                boolean hasChildren = withChildren.pop().booleanValue();
                // Indentation between child elements is not text.
                if (text.length() > 0 && !(hasChildren && text.trim().isEmpty())) {
                    config.setTextValue(decode(text));
                }
            }
        };
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(source, handler);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            String where = systemId != null ? " " + systemId : ""; //$NON-NLS-1$ //$NON-NLS-2$
            throw new GHException("Cannot read the config" + where + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // This node takes over what was read only when the whole source parsed.
        clear();
        m_name = root.m_name;
        m_text = root.m_text;
        m_parameters.putAll(root.m_parameters);
        m_children.addAll(root.m_children);
    }

    /**
     * Turns the encoded characters of a written value back into the characters they stand for.
     */
    public static String decode(String value) {
        if (value == null || value.indexOf(ESCAPE) < 0) {
            return value;
        }
        StringBuilder b = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == ESCAPE && i + 4 < value.length()) {
                try {
                    b.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
                    i += 4;
                    continue;
                } catch (NumberFormatException e) {
                    // not an encoded character: kept as it is
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    /**
     * A copy of the attributes with each value decoded, for readers that parse written config XML
     * with SAX.
     */
    public static Attributes decode(Attributes attributes) {
        AttributesImpl result = new AttributesImpl(attributes);
        for (int i = 0; i < result.getLength(); i++) {
            result.setValue(i, decode(result.getValue(i)));
        }
        return result;
    }

    // ---- writing ----

    /**
     * Writes this node as a UTF-8 XML file.
     *
     * @throws IOException if the file cannot be written
     */
    public void saveToFile(String fileName) throws IOException {
        try (OutputStream out = new FileOutputStream(fileName)) {
            save(out);
        }
    }

    /**
     * Writes this node as UTF-8 XML to a stream, which is left open.
     *
     * @throws IOException if the stream cannot be written
     */
    public void save(OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
        write(this, writer, 0);
        writer.flush();
    }

    /**
     * This node as UTF-8 XML bytes.
     */
    public byte[] saveToBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            save(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * This node as XML text, without an XML declaration.
     */
    public String saveToString() {
        StringWriter writer = new StringWriter();
        try {
            write(this, writer, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }

    /**
     * The XML text of this node.
     */
    @Override
    public String toString() {
        return saveToString();
    }

    /**
     * Writes one node; indent is the depth, or -1 inside an element with text, where no whitespace
     * may be added.
     */
    private static void write(Config config, Writer w, int indent) throws IOException {
        indent(w, indent);
        String name = config.getName() != null ? config.getName() : UNNAMED;
        w.write('<');
        w.write(name);
        for (String key : config.getParameters_keySet()) {
            w.write(' ');
            w.write(key);
            w.write("=\""); //$NON-NLS-1$
            escape(config.getString(key), w, true);
            w.write('"');
        }
        String text = config.getTextValue();
        List<Config> children = config.getChildren();
        if ((text == null || text.isEmpty()) && children.isEmpty()) {
            w.write("/>"); //$NON-NLS-1$
        } else {
            w.write('>');
            int childIndent = indent < 0 || (text != null && !text.isEmpty()) ? -1 : indent + 1;
            if (text != null) {
                escape(text, w, false);
            }
            for (Config child : children) {
                write(child, w, childIndent);
            }
            if (childIndent >= 0 && !children.isEmpty()) {
                w.write('\n');
                for (int i = 0; i < indent; i++) {
                    w.write("  "); //$NON-NLS-1$
                }
            }
            w.write("</"); //$NON-NLS-1$
            w.write(name);
            w.write('>');
        }
        if (indent == 0) {
            w.write('\n');
        }
    }

    private static void indent(Writer w, int indent) throws IOException {
        if (indent > 0) {
            w.write('\n');
            for (int i = 0; i < indent; i++) {
                w.write("  "); //$NON-NLS-1$
            }
        }
    }

    private static void escape(String s, Writer w, boolean attribute) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                w.write("&amp;"); //$NON-NLS-1$
                break;
            case '<':
                w.write("&lt;"); //$NON-NLS-1$
                break;
            case '>':
                w.write("&gt;"); //$NON-NLS-1$
                break;
            case '"':
                w.write(attribute ? "&quot;" : "\""); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case '\r':
                w.write("&#13;"); //$NON-NLS-1$
                break;
            case '\n':
                w.write(attribute ? "&#10;" : "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case '\t':
                w.write(attribute ? "&#9;" : "\t"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            default:
                if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
                    w.write(c);
                    w.write(s.charAt(++i));
                } else if (c < 0x20 || c == ESCAPE || Character.isSurrogate(c) || c > 0xFFFD) {
                    w.write(ESCAPE);
                    w.write(String.format("%04X", (int) c)); //$NON-NLS-1$
                } else {
                    w.write(c);
                }
            }
        }
    }
}
