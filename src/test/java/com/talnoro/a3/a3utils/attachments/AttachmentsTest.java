/*
 * Drives the attachment panel and attachment processors against single message fields. The first
 * test writes a text file to a temporary folder and types its path into the panel's first text
 * field. It then presses buttons by label to import the content as text, then as hex binary, and
 * finally to link the file, attaching results to the field through AttachmentUtils. The second
 * test registers two processors that accept only byte array fields. It checks which fields get an
 * enabled attachment action, which processor the conversion panel picks, and how field content is
 * read back as bytes.
 */
package com.talnoro.a3.a3utils.attachments;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.gui.AttachmentAction;
import com.talnoro.a3.a3utils.attachments.gui.AttachmentPanel;
import com.talnoro.a3.a3utils.attachments.gui.ConversionPanel;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.file.FileAction;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Adding a file as a message attachment, and offering the formats a field can be converted to.
 */
class AttachmentsTest {

    /**
     * Loads the plugin registry once for the class, before any node types or field actions are
     * used.
     */
    @BeforeAll
    static void registry() throws Exception {
        PluginXmlRegistry.load();
    }

    /**
     * Presses the first button in the container's component tree whose text equals the label
     * exactly. If none matches, the test fails, so a renamed label shows up as a missing button
     * rather than a silent no-op.
     */
    private static void click(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    void aFileIsImportedOrLinkedAndAttachedToTheField(@TempDir Path dir) throws Exception {
        // Files.write returns the path it wrote, so the file already exists when the panel is
        // given its path.
        Path file = Files.write(dir.resolve("note.txt"), "hello attachment".getBytes(StandardCharsets.UTF_8));
        // The field starts with the value old, so the file's text showing up as the expression
        // later proves the attachment took effect.
        MessageFieldNode node = MessageFieldNodes.create("body", "old", NativeTypes.STRING.getInstance());

        AttachmentPanel panel = new AttachmentPanel(new DefaultTagDataStore(), node);
        // The first text component in the panel's tree is taken as the path field, so the order of
        // components decides which field receives the path.
        all(panel, JTextComponent.class).get(0).setText(file.toString());
        click(panel, GHMessages.AttachmentPanel_importFileContent);
        click(panel, GHMessages.AttachmentPanel_text);
        // After the import and the text choice, the panel reports the TEXT format; once attached,
        // its attachment sets the field's expression to the file's text.
        AttachmentData imported = panel.getAttachmentData();
        assertEquals(AttachmentFormat.TEXT, imported.getFormat());
        AttachmentUtils.attach(node, imported.getAttachment());
        assertEquals("hello attachment", node.getExpression());

        // Choosing binary on the same imported content turns the attachment into a tag expression
        // whose text is the hex of the file's UTF-8 bytes.
        click(panel, GHMessages.AttachmentPanel_binary);
        assertEquals(GeneralUtils.toHex("hello attachment".getBytes(StandardCharsets.UTF_8)),
                ((TagExpressionAction) panel.getAttachmentData().getAttachment()).getExpression());

        // Linking instead of importing yields a file action. Attaching it makes that the field's
        // primary action, with the file's path as its expression.
        click(panel, GHMessages.AttachmentPanel_linkFile);
        AttachmentUtils.attach(node, panel.getAttachmentData().getAttachment());
        assertTrue(node.getPrimaryAction() instanceof FileAction);
        assertEquals(file.toString(), ((FileAction) node.getPrimaryAction()).getExpression());
    }

    /** Converts byte array fields into an envelope format. */
    private static final class EnvelopeProcessor implements AttachmentProcessor {
        /**
         * m_id serves as both ID and display name, while m_type is the node type the processor
         * reports as its underlying type.
         */
        private final String m_id;
        private final int m_type;

        EnvelopeProcessor(String id, int type) {
            m_id = id;
            m_type = type;
        }

        @Override
        public String getID() {
            return m_id;
        }

        @Override
        public String getDisplayName() {
            return m_id;
        }

        @Override
        public boolean canConvert(MessageFieldNode node, Collection<com.talnoro.a3.messagetype.MessageType> models) {
            // Compares against the shared byte array instance by identity, so both test processors
            // accept byte array fields and nothing else.
            return node.getType() == NativeTypes.BYTE_ARRAY.getInstance();
        }

        @Override
        public int getUnderlyingA3NodeType() {
            return m_type;
        }

        @Override
        public MessageFieldNode attach(IAttachmentContainer container, MessageFieldNode node, AttachmentData data) {
            return null;
        }

        @Override
        public MessageFieldNode convert(Component parent, IAttachmentContainer container, MessageFieldNode node,
                com.talnoro.a3.messagetype.MessageTypeModel model) {
            return null;
        }
    }

    @Test
    void fieldsAreOfferedTheFormatsTheirProcessorsCanConvertThemTo() {
        // Both processors go into the shared manager singleton, so they stay registered for the
        // rest of the run. A-text reports the string node type and B-bytes the byte array type.
        AttachmentProcessorManager.getInstance().register(new AttachmentProcessorPlugin(new EnvelopeProcessor("A-text", NativeTypes.STRING.getType())));
        AttachmentProcessorManager.getInstance().register(new AttachmentProcessorPlugin(new EnvelopeProcessor("B-bytes", NativeTypes.BYTE_ARRAY.getType())));
        MessageFieldNode bytes = MessageFieldNodes.create("data", "41", NativeTypes.BYTE_ARRAY.getInstance());
        MessageFieldNode text = MessageFieldNodes.create("data", "A", NativeTypes.STRING.getInstance());

        // The action is enabled for the byte array field, which both processors accept, and
        // disabled for the string field, which neither accepts.
        assertTrue(new AttachmentAction(new JPanel(), null, new DefaultTagDataStore(), null, bytes, null).isEnabled());
        assertFalse(new AttachmentAction(new JPanel(), null, new DefaultTagDataStore(), null, text, null).isEnabled());
        // the processor whose node type is the field's is chosen over the first by name
        assertEquals("B-bytes", new ConversionPanel(bytes, null).getProcessorID());
        // Neither test processor accepts a string field, so the conversion panel has no processor
        // ID to give.
        assertEquals(null, new ConversionPanel(text, null).getProcessorID());

        // attachment content is read as bytes; tagged content is kept opaque
        bytes.setExpression("41", NativeTypes.BYTE_ARRAY.getInstance());
        // For a byte array field the expression 41 is read as hex, so it becomes the single byte
        // 0x41, not the characters 4 and 1.
        assertArrayEquals(new byte[] {0x41}, AttachmentUtils.getBytesValue(false, bytes));
        text.setExpression("%%name%%", NativeTypes.STRING.getInstance());
        // A string holding a tag reference gives opaque bytes. Turning them into hex and passing
        // that to getOpaqueValue returns the original tag text.
        byte[] opaque = AttachmentUtils.getBytesValue(false, text);
        assertEquals("%%name%%", AttachmentUtils.getOpaqueValue(GeneralUtils.toHex(opaque)));
    }
}
