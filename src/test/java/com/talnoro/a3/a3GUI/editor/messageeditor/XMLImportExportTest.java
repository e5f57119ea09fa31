package com.talnoro.a3.a3GUI.editor.messageeditor;

import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static com.talnoro.a3.a3GUI.MessageEditors.rowNames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditors;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.type.NativeTypes;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Importing an XML file into an empty XML message and exporting the message to an XML file, as the
 * tree's import and export node actions do; the file chooser is answered with a file of the test.
 * Export collapses through the XML expander, so it needs a message of XML nodes (schema "XML").
 * Needs a display (Xvfb in CI).
 */
class XMLImportExportTest {

    @TempDir
    Path dir;

    @Test
    void importedMessageExportsBackToXml() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Path in = dir.resolve("order.xml");
        Files.write(in, "<order><id>7</id><item>pen</item></order>".getBytes(StandardCharsets.UTF_8));
        Path out = dir.resolve("copy.xml");
        MessageEditorPanel panel = MessageEditors.openPanel();
        MessageTree tree = panel.getTree();

        // an empty XML message takes the file without asking, and becomes the order element
        MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        root.setSchemaName(XMLSchemaSourceConstants.XML_SCHEMA_NAME);
        ImportXMLAction importAction = new ImportXMLAction() {
            @Override
            protected URI openURIBrowser(Component parentComponent) {
                return in.toUri();
            }
        };
        onEdt(() -> {
            panel.setMessageModel(new MessageModel(root, tree.getTagDataStore()));
            assertNull(importAction.importXML(root, tree, tree.getContextInfo()));
            tree.getMessageModel().reload(root);
            tree.expandAll(true);
            return null;
        });
        // each element holds its text as an unnamed text node
        assertEquals(List.of("order", "id", "", "item", ""), onEdt(() -> rowNames(tree)));
        assertEquals("7", MessageEditors.shownValue(tree, root.getChild(0).getChild(0)));

        ExportXMLAction exportAction = new ExportXMLAction() {
            @Override
            protected URI openURIBrowser(Component parentComponent) {
                return out.toUri();
            }
        };
        assertNull(onEdt(() -> exportAction.exportXML(root, tree, tree.getContextInfo())));
        String written = new String(Files.readAllBytes(out), StandardCharsets.UTF_8).replaceAll("\\s", "");
        assertTrue(written.contains("<order><id>7</id><item>pen</item></order>"), written);
    }
}
