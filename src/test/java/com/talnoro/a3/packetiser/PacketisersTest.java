package com.talnoro.a3.packetiser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.packetiser.Length.LengthPacketiser;
import com.talnoro.a3.packetiser.Token.TokenPacketiser;
import com.talnoro.a3.packetiser.allbytes.AllAvailableBytesPacketiser;
import com.talnoro.a3.packetiser.delim.DelimPacketiser;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.a3.packetiser.split.SplitTokenPacketiser;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.PluginXmlRegistry;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each packetiser, saved to its settings and created back by the registered factory, splits a
 * byte stream arriving a byte at a time into messages and frames messages for writing.
 */
class PacketisersTest {

    @BeforeAll
    static void registry() throws Exception {
        PluginXmlRegistry.load();
    }

    private static SimpleXMLConfig saved(Packetiser configured) {
        SimpleXMLConfig config = new SimpleXMLConfig();
        configured.saveState(config);
        return config;
    }

    /** The packetiser the factory makes from the saved settings of the configured one. */
    private static Packetiser restored(Packetiser configured) {
        Packetiser p = A3PacketiserUtils.getFactoryForAllTypes().create(saved(configured));
        assertEquals(configured.getClass(), p.getClass());
        return p;
    }

    /** Collects each message the packetiser hands on, and invalid data marked as such. */
    private static List<String> collected(Packetiser p) {
        List<String> messages = new ArrayList<>();
        p.addPacketiserListener(new PacketiserListener() {
            @Override
            public void onCompleteMessage(byte[] message, boolean last) {
                messages.add(new String(message, StandardCharsets.ISO_8859_1));
            }

            @Override
            public void onInvalidData(String reason, byte[] contents) {
                messages.add("invalid:" + new String(contents, StandardCharsets.ISO_8859_1));
            }
        });
        return messages;
    }

    private static List<String> split(Packetiser p, String stream, boolean flushAtEnd) throws Exception {
        List<String> messages = collected(p);
        byte[] bytes = stream.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < bytes.length; i++) {
            p.processBytes(new byte[] {bytes[i]}, flushAtEnd && i == bytes.length - 1);
        }
        return messages;
    }

    private static String write(Packetiser p, String message, boolean last) throws Exception {
        return new String(p.prepareMessage(message.getBytes(StandardCharsets.ISO_8859_1), last), StandardCharsets.ISO_8859_1);
    }

    @Test
    void lengthPrefixSplitsOnTheLengthAndWritesItBeforeTheMessage() throws Exception {
        LengthPacketiser configured = new LengthPacketiser();
        configured.setType(LengthPacketiser.LengthTypes.prefix);
        configured.setLengthSize(4);
        configured.setPropagatePrefix(false);
        Packetiser p = restored(configured);
        assertEquals(List.of("abc", "de", "invalid:x12y"), split(p, "0003abc0002dex12y", false));
        assertEquals("0005hello", write(p, "hello", true));

        configured.setFormat(LengthPacketiser.Formats.Bytes);
        configured.setLengthSize(2);
        configured.setSwapByteOrder(true);
        p = restored(configured);
        assertEquals("\u0003\u0000abc", write(p, "abc", true));
        assertEquals(List.of("abc"), split(p, "\u0003\u0000abc", false));
    }

    @Test
    void tokenFramesRunFromTheStartTokenThroughTheEndTokenAndItsData() throws Exception {
        TokenPacketiser configured = new TokenPacketiser();
        configured.setUnformattedStartToken("<");
        configured.setUnformattedEndToken("\\x3E");
        configured.setEndTokenDataLength(2);
        Packetiser p = restored(configured);
        assertEquals(List.of("<ab>12", "<c>34", "<d"), split(p, "xx<ab>12<c>34<d", true));
        assertEquals("<m>", write(p, "m", true));
    }

    @Test
    void delimitedFramesNestAndLoseTheirTokens() throws Exception {
        DelimPacketiser configured = new DelimPacketiser();
        configured.setUnformattedStartToken("(");
        configured.setUnformattedEndToken(")");
        Packetiser p = restored(configured);
        assertEquals(List.of("a(b)c", "d"), split(p, "(a(b)c)(d)", false));
        assertEquals(7, p.getNextPacketLength("(a(b)c)xyz".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("(x)", write(p, "x", true));
    }

    @Test
    void splitTokenCutsAtEachTokenAndAddsItBetweenWrittenPackets() throws Exception {
        SplitTokenPacketiser configured = new SplitTokenPacketiser();
        configured.setUnformattedSplitToken("\\r\\n");
        Packetiser p = restored(configured);
        assertEquals(List.of("1", "2", "3"), split(p, "1\r\n2\r\n3", true));
        assertEquals("a\r\n", write(p, "a", false));
        assertEquals("a", write(p, "a", true));

        Packetiser lines = SplitTokenPacketiser.createNewLineInstance();
        assertEquals(List.of("x", "y"), split(lines, "x\r\ny\n", false));
    }

    @Test
    void newLineSplitsAllLinesOfOneChunkOnceAndEndsWrittenLines() throws Exception {
        SplitTokenPacketiser lines = SplitTokenPacketiser.createNewLineInstance();
        List<String> messages = collected(lines);
        lines.processBytes("x\n".repeat(50000).getBytes(StandardCharsets.ISO_8859_1), false);
        assertEquals(50000, messages.size());

        lines.setProcessTrailingEmptyPacket(true);
        assertEquals(List.of("a", "b", ""), split(lines, "a\nb\n", true));
        assertEquals("m\n", write(lines, "m", false));
    }

    @Test
    void aNulTokenSplitsOnlyAtNulsThatArrived() throws Exception {
        SplitTokenPacketiser configured = new SplitTokenPacketiser();
        configured.setUnformattedSplitToken("\\x00");
        assertEquals(List.of("ab", "cd"), split(restored(configured), "ab\u0000cd\u0000", false));
    }

    @Test
    void aLengthIncludingThePrefixThatIsTooShortIsInvalidData() throws Exception {
        LengthPacketiser configured = new LengthPacketiser();
        configured.setType(LengthPacketiser.LengthTypes.prefix);
        configured.setLengthSize(4);
        configured.setLengthIncludesPrefix(true);
        configured.setPropagatePrefix(true);
        assertEquals(List.of("0007abc", "invalid:0000"), split(restored(configured), "0007abc0000", false));

        configured.setType(LengthPacketiser.LengthTypes.offset);
        configured.setOffset(1);
        configured.setPropagatePrefix(false);
        assertEquals(List.of("invalid:x0003"), split(restored(configured), "x0003", false));
    }

    @Test
    void aFinalChunkShorterThanTheTokensIsStillDelivered() throws Exception {
        DelimPacketiser delim = new DelimPacketiser();
        delim.setUnformattedStartToken("(");
        delim.setUnformattedEndToken(")");
        assertEquals(List.of("a", "x"), split(restored(delim), "(a)x", true));

        TokenPacketiser token = new TokenPacketiser();
        token.setUnformattedStartToken("<<");
        token.setUnformattedEndToken(">>");
        assertEquals(List.of("<<a"), split(restored(token), "<<a", true));
    }

    @Test
    void allBytesHandsOverEachArrivalAsAMessage() throws Exception {
        Packetiser p = restored(new AllAvailableBytesPacketiser());
        assertFalse(p.isConfigurable());
        List<String> messages = split(p, "ab", false);
        assertEquals(List.of("a", "b"), messages);
        assertEquals("ab", write(p, "ab", true));
    }

    private static <T extends Component> T find(Container c, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        collect(c, type, found);
        return found.get(index);
    }

    private static <T extends Component> void collect(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }

    @Test
    void settingsPanelsOpenOnTheSavedSettingsAndSaveTheEdits() throws Exception {
        LengthPacketiser length = new LengthPacketiser();
        length.setType(LengthPacketiser.LengthTypes.prefix);
        length.setLengthSize(6);
        length.setPropagatePrefix(false);
        TokenPacketiser token = new TokenPacketiser();
        token.setUnformattedStartToken("<");
        token.setUnformattedEndToken(">");
        token.setEndTokenDataLength(2);
        SplitTokenPacketiser split = new SplitTokenPacketiser();
        split.setUnformattedSplitToken(";");
        split.setPrepareLastPacketWithToken(true);
        for (Packetiser configured : List.of(length, token, split)) {
            String settings = saved(configured).saveToString();
            PacketiserPanel<? extends Packetiser> panel = A3PacketiserUtils.getFactoryForAllTypes().getConfigPanel(saved(configured));
            assertEquals(settings, saved(panel.getPacketiser()).saveToString());
        }

        DelimPacketiser delim = new DelimPacketiser();
        delim.setUnformattedStartToken("[");
        delim.setUnformattedEndToken("]");
        PacketiserPanel<? extends Packetiser> panel = A3PacketiserUtils.getFactoryForAllTypes().getConfigPanel(saved(delim));
        List<Object> edits = new ArrayList<>();
        panel.getView().addPropertyChangeListener(PacketiserPanel.PACKETISER_EDITED_PROPERTY, edits::add);
        JTextField end = find(panel.getContentPane(), JTextField.class, 1);
        assertEquals("]", end.getText());
        end.setText("}");
        assertFalse(edits.isEmpty());
        DelimPacketiser edited = (DelimPacketiser) panel.getPacketiser();
        assertEquals("[", edited.getUnformattedStartToken());
        assertEquals("}", edited.getUnformattedEndToken());
        assertTrue(edited.isWriteEnabled());
    }
}
