package com.talnoro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.utils.throwable.GHException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class SimpleXMLConfigTest {

    enum Kind implements Config.MigrateToEnum {
        FILE, URL;

        @Override
        public Collection<String> representations() {
            return Collections.singleton(this == FILE ? "101" : "102");
        }
    }

    /** A tree as the callers build one: createNew, set, setTextValue, addChild. */
    private static SimpleXMLConfig sample() {
        SimpleXMLConfig root = new SimpleXMLConfig();
        root.setName("a3Message");
        root.set("name", "odd <&> \"chars\"\n\ttabbed\r\u0001\uE000");
        root.set("enabled", true);
        root.set("count", 42);
        root.set("created", 1234567890123L);
        root.set("kind", Kind.URL);
        Config head = root.createNew();
        head.setName("message");
        head.set("part", "header");
        root.addChild(head);
        Config body = root.createNew("message");
        Config field = body.createNew("messageField");
        field.setTextValue("  text with spaces\nand a line  ");
        body.addChild(field);
        root.addChild(body);
        ConfigUtils.saveLocaleState("locale", Locale.UK, root);
        return root;
    }

    private static void assertSample(Config c) {
        assertEquals("a3Message", c.getName());
        assertEquals(Arrays.asList("name", "enabled", "count", "created", "kind"), new ArrayList<>(c.getParameters_keySet()));
        assertEquals("odd <&> \"chars\"\n\ttabbed\r\u0001\uE000", c.getString("name"));
        assertEquals(true, c.getBoolean("enabled", false));
        assertEquals(42, c.getInt("count", -1));
        assertEquals(1234567890123L, c.getLong("created", -1));
        assertSame(Kind.URL, c.getEnum(Kind.class, "kind", Kind.FILE));
        assertEquals(3, c.getChildren().size());
        List<Config> messages = c.getChildrenCalled("message");
        assertEquals("header", messages.get(0).getString("part"));
        assertEquals("  text with spaces\nand a line  ", messages.get(1).getChild("messageField").getTextValue());
        assertNull(messages.get(1).getTextValue());
        assertEquals(Locale.UK, ConfigUtils.createLocale("locale", c));
    }

    @Test
    void saveThenLoadGivesBackTheTree(@TempDir Path dir) throws Exception {
        SimpleXMLConfig fromBytes = SimpleXMLConfig.create(new ByteArrayInputStream(sample().saveToBytes()));
        assertSample(fromBytes);

        String file = new File(dir.toFile(), "c.xml").getPath();
        fromBytes.saveToFile(file);
        SimpleXMLConfig fromFile = new SimpleXMLConfig();
        fromFile.loadFromFile(file);
        assertSample(fromFile);

        SimpleXMLConfig copy = new SimpleXMLConfig("stale");
        copy.set("old", "x");
        fromFile.copyTo(copy);
        assertSample(copy);
    }

    @Test
    void defaultsAndOlderEnumForms() {
        Config c = new SimpleXMLConfig();
        c.set("kind", "101");
        c.set("n", "abc");
        assertSame(Kind.FILE, c.getEnum(Kind.class, "kind"));
        assertEquals(7, c.getInt("n", 7));
        assertEquals("d", c.getString("missing", "d"));
        assertNull(c.getEnum(Kind.class, "missing", null));
        c.set("n", (String) null);
        assertEquals(false, c.getParameters_containsKey("n"));
    }

    @Test
    void saxReadersDecodeAttributesWritten() throws Exception {
        List<String> values = new ArrayList<>();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(sample().saveToBytes()),
                new DefaultHandler() {
                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        if (qName.equals("a3Message")) {
                            values.add(SimpleXMLConfig.decode(attributes).getValue("name"));
                        }
                    }
                });
        assertEquals(Collections.singletonList("odd <&> \"chars\"\n\ttabbed\r\u0001\uE000"), values);
    }

    @Test
    void brokenXmlFailsAndKeepsTheContent() throws Exception {
        SimpleXMLConfig config = new SimpleXMLConfig("kept");
        config.set("a", "1");
        byte[] broken = "<root><child a=\"1\"></root>".getBytes(StandardCharsets.UTF_8);
        assertThrows(GHException.class, () -> config.load(new ByteArrayInputStream(broken), "broken.xml"));
        assertEquals("kept", config.getName());
        assertEquals("1", config.getString("a"));
        assertThrows(GHException.class, () -> config.loadFromFile("/nonexistent/dir/none.xml"));
    }
}
