package com.talnoro.a3.a3core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.throwable.GHException;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The formatters of the core formatters plug-in, found by id once the registry has started it,
 * turn a message built as a node tree into its wire form and back.
 */
class CoreFormattersTest {

    /**
     * Runs once before any test, since every formatter lookup by id goes through the loaded
     * registry.
     */
    @BeforeAll
    static void registry() throws Exception {
        PluginXmlRegistry.load();
    }

    private static MessageFormatter formatter(String id) {
        MessageFormatter formatter = MessageFormatterManager.getFormatter(id);
        // A missing formatter fails with its id as the message.
        assertTrue(formatter != null, id);
        return formatter;
    }

    /** A message whose body is built from a node tree with the given name/value/type leaves. */
    private static A3Message message(Object... leaves) {
        MessageFieldNode body = MessageFieldNodes.create("body", NativeTypes.MESSAGE.getInstance());
        // Leaves are read as name, value, type triples. For example, ("a", 1, INT) gives one int
        // leaf named a holding 1. A count that is not a multiple of three runs past the array end.
        for (int i = 0; i < leaves.length; i += 3) {
            MessageFieldNode leaf = MessageFieldNodes.create((String) leaves[i], (Type) leaves[i + 2]);
            leaf.setValue(leaves[i + 1], (Type) leaves[i + 2]);
            body.addChild(leaf);
        }
        // The node tree becomes a message field whose message value is the body; the header is an
        // empty DefaultMessage.
        return new A3Message(new DefaultMessage(), MessageFieldConversionUtils.createMessageField(body).getMessageValue());
    }

    private static MessageFieldNode bodyNode(A3Message message) {
        // The reverse conversion wraps the body in a field named "body" so its leaves can be read
        // as nodes.
        return MessageFieldConversionUtils.createMessageFieldNode(new MessageField("body", message.getBody()));
    }

    @Test
    void textAndMapFormattersRoundTrip() throws Exception {
        MessageFormatter text = formatter(TextMessageFormatter.GH_TEXT);
        assertEquals("hello", text.compile(message("text", "hello", NativeTypes.STRING.getInstance())));
        assertEquals("hello", bodyNode(text.decompile("hello")).getChild(0).getValue());
        // a body without a text field gives empty text; only strings decompile
        assertEquals("", text.compile(message("other", "x", NativeTypes.STRING.getInstance())));
        assertThrows(GHException.class, () -> text.decompile(42));

        MessageFormatter map = formatter(MapMessageFormatter.GH_MAP);
        Object wire = map.compile(message("b", "x", NativeTypes.STRING.getInstance(), "a", 1, NativeTypes.INT.getInstance()));
        assertEquals(Map.of("a", 1, "b", "x"), wire);
        assertEquals("[a, b]", ((Map<?, ?>) wire).keySet().toString());
        MessageFieldNode back = bodyNode(map.decompile(wire));
        assertEquals(2, back.getChildCount());
        assertEquals("a", back.getChild(0).getName());
        assertEquals(1, back.getChild(0).getValue());
        assertThrows(GHException.class, () -> map.decompile("not a map"));
    }

    @Test
    void rawByteArrayFormatterJoinsDataFields() throws Exception {
        MessageFormatter raw = formatter(RawByteArrayMessageFormatter.FORMATTER_ID);
        Type bytes = NativeTypes.BYTE_ARRAY.getInstance();
        // One data field compiles to its own bytes; two fields are joined in field order: {1,2}
        // then {3} gives {1,2,3}.
        assertArrayEquals(new byte[] {1, 2}, (byte[]) raw.compile(message("data", new byte[] {1, 2}, bytes)));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) raw.compile(message("p1", new byte[] {1, 2}, bytes, "p2", new byte[] {3}, bytes)));
        assertArrayEquals(new byte[] {9}, (byte[]) raw.compile(raw.decompile(new byte[] {9})));
        // A string field cannot go into a byte array.
        assertThrows(GHException.class, () -> raw.compile(message("data", "text", NativeTypes.STRING.getInstance())));
    }

    @Test
    void xmlTextFormatterCarriesXmlThatExpandsIntoATreeAndCollapsesBack() throws Exception {
        MessageFormatter xml = formatter(XMLTextMessageFormatter.GH_XML_TEXT);
        String wire = "<order><id>7</id></order>";
        MessageFieldNode body = bodyNode(xml.decompile(wire));
        MessageFieldNode field = body.getChild(0);
        assertEquals(XMLTextMessageFormatter.XML, field.getName());

        // Expanding replaces the field's text with an element tree: order, then id below it.
        FieldExpanderUtils.expandAll(field);
        assertTrue(field.isExpanded(), "the XML field expander should expand the xml field");
        assertEquals("order", field.getChild(0).getName());
        assertEquals("id", field.getChild(0).getChild(0).getName());

        // The field is collapsed before the body is rebuilt, so compile sees it in collapsed form.
        FieldExpanderUtils.collapseField(field, new DefaultCollapseSettings(false, false, true, true));
        A3Message again = new A3Message(new DefaultMessage(), MessageFieldConversionUtils.createMessageField(body).getMessageValue());
        // The pattern strips an XML declaration and all whitespace, so only the element text is
        // compared.
        assertEquals(wire, String.valueOf(xml.compile(again)).replaceAll("<\\?xml[^>]*>|\\s", ""));
        // A body without the XML field is rejected.
        assertThrows(GHException.class, () -> xml.compile(message("text", "x", NativeTypes.STRING.getInstance())));
    }

    @Test
    void aPathWithAMissingStepFindsNoField() {
        DefaultMessage message = new DefaultMessage();
        message.add("id", "1");
        // addChildMessage returns the child, so id=2 lands inside order. The path order/id finds
        // it, while a path whose first step, item, is absent gives null.
        message.addChildMessage("order", null).add("id", "2");
        assertEquals("2", message.getChild("order", "id").getValue());
        assertEquals(null, message.getChild("item", "id"));
    }
}
