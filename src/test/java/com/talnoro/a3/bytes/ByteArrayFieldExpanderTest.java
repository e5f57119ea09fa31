/*
 * Creates properties for an expander ID through FieldExpanderManager, adjusts them, and expands a
 * field into a child tree. Each test then edits the data node and collapses it back into the
 * field's expression. The expanders write the settings they detect into the same properties
 * object, so the collapse that follows uses those settings. The registry is loaded once before any
 * properties are created.
 */
package com.talnoro.a3.bytes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.base64.Base64Constants;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The byte array and Base64 expanders, created by the manager from the plug-ins registered in
 * plugin.xml, turn a field into a data child and write it back with their settings applied.
 */
class ByteArrayFieldExpanderTest {

    @BeforeAll
    static void registry() throws Exception {
        PluginXmlRegistry.load();
    }

    private static FieldExpanderProperties props(String expanderId) {
        return FieldExpanderManager.getInstance().createProperties(StaticSchemaProvider.getSchemaProvider(), expanderId);
    }

    /**
     * Expands in place and returns the same node, with the result nested under it.
     */
    private static MessageFieldNode expand(String text, Type type, FieldExpanderProperties props) throws Exception {
        MessageFieldNode node = MessageFieldNodes.create("payload", text, type);
        node.setExpression(text, type);
        FieldExpanderManager.getInstance().createFieldExpander(props).expandField(node, new ExpandSettings(false));
        return node;
    }

    private static String collapse(MessageFieldNode node, FieldExpanderProperties props) throws Exception {
        // Asserts that collapseField returns true before reading the expression it wrote.
        assertTrue(FieldExpanderManager.getInstance().createFieldExpander(props).collapseField(node, new DefaultCollapseSettings(false)));
        return node.getExpression();
    }

    private static MessageFieldNode data(MessageFieldNode node) {
        // Assumes the data node is the first child of the first child.
        return node.getChild(0).getChild(0);
    }

    @Test
    void byteArrayExpandsInItsEncodingAndCollapsesWithTheChosenLineEnds() throws Exception {
        FieldExpanderProperties props = props(ByteArrayConstants.FIELD_EXPANDER_ID);
        props.put(ByteArrayConstants.ENCODING_PROPERTY, "ISO-8859-1");
        props.put(ByteArrayConstants.EOL_PREF, "Binary");
        // The hex holds ISO-8859-1 bytes, in which é is one byte and CRLF is two.
        String hex = GeneralUtils.convertBytesToHexString("caf\u00e9\r\nbar".getBytes(StandardCharsets.ISO_8859_1));
        MessageFieldNode node = expand(hex, NativeTypes.BYTE_ARRAY.getInstance(), props);

        assertEquals("caf\u00e9\r\nbar", data(node).getExpression());
        // Binary gives way to the line-end style the content used
        assertEquals("CRLF", props.get(ByteArrayConstants.EOL_PREF));

        // The edited text uses bare LF. The expected bytes have CRLF at each line end, matching
        // the CRLF preference the expand stored.
        data(node).setExpression("th\u00e9\nend\n", NativeTypes.STRING.getInstance());
        String back = collapse(node, props);
        assertArrayEquals("th\u00e9\r\nend\r\n".getBytes(StandardCharsets.ISO_8859_1), GeneralUtils.convertHexStringToBytes(back));
    }

    @Test
    void byteArrayGuessesAnEncodingFromTheBomAndStoresIt() throws Exception {
        FieldExpanderProperties props = props(ByteArrayConstants.FIELD_EXPANDER_ID);
        // Java's UTF_16 encoder writes a big-endian byte order mark first, then two bytes per
        // character.
        byte[] utf16 = "h\u00e9".getBytes(StandardCharsets.UTF_16);
        MessageFieldNode node = expand(GeneralUtils.convertBytesToHexString(utf16), NativeTypes.BYTE_ARRAY.getInstance(), props);

        // Only the trailing characters of the expression are pinned.
        assertTrue(data(node).getExpression().endsWith("h\u00e9"));
        assertEquals("UTF-16BE", props.get(ByteArrayConstants.ENCODING_PROPERTY));
        // Collapsing with the stored UTF-16BE gives back exactly the original bytes, byte order
        // mark included.
        assertArrayEquals(utf16, GeneralUtils.convertHexStringToBytes(collapse(node, props)));
    }

    @Test
    void byteArrayRejectsAGuessThatDoesNotRoundTrip() {
        FieldExpanderProperties props = props(ByteArrayConstants.FIELD_EXPANDER_ID);
        // not valid UTF-8, and the guess falls back to it
        assertThrows(IncorrectEncodingException.class, () -> expand("41C3", NativeTypes.BYTE_ARRAY.getInstance(), props));
    }

    @Test
    void base64ExpandsToBytesAndCollapsesWithItsAlphabetAndLineLength() throws Exception {
        FieldExpanderProperties props = props(Base64Constants.FIELD_EXPANDER_ID);
        // Dash and underscore as characters 62 and 63 with no pad, as in the URL codec test, plus
        // a line length of 4.
        props.put(Base64Constants.C62_PREF, "-");
        props.put(Base64Constants.C63_PREF, "_");
        props.put(Base64Constants.PAD_PREF, "");
        props.put(Base64Constants.LEN_PREF, "4");
        // The input is broken by CRLF after four characters, yet it decodes to the full five
        // bytes.
        MessageFieldNode node = expand("-_9o\r\naSE", NativeTypes.STRING.getInstance(), props);

        assertEquals("FBFF686921", data(node).getExpression().toUpperCase());
        // Three bytes make exactly one four-character group, so neither a pad nor a line break
        // appears.
        data(node).setExpression("FBFF68", NativeTypes.BYTE_ARRAY.getInstance());
        assertEquals("-_9o", collapse(node, props));
    }
}
