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
 * Exporting a message to an XML file and importing it back into an empty message, as the tree's
 * export and import node actions do; the file chooser is answered with a file of the test. Needs a display (Xvfb in CI).
 */
class XMLImportExportTest {

    @TempDir
    Path dir;

    @Test
    void exportedMessageImportsBackIntoAnEmptyMessage() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Path file = dir.resolve("order.xml");
        MessageEditorPanel panel = MessageEditors.openPanel();
        MessageTree tree = panel.getTree();

        ExportXMLAction exportAction = new ExportXMLAction() {
            @Override
            protected URI openURIBrowser(Component parentComponent) {
                return file.toUri();
            }
        };
        assertNull(onEdt(() -> exportAction.exportXML(tree.getMessageModel().getRoot(), tree, tree.getContextInfo())));
        String written = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replaceAll("\\s", "");
        assertTrue(written.contains("<order><id>7</id><item>pen</item></order>"), written);

        // an empty message takes the file without asking, and becomes the order element
        MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        ImportXMLAction importAction = new ImportXMLAction() {
            @Override
            protected URI openURIBrowser(Component parentComponent) {
                return file.toUri();
            }
        };
        onEdt(() -> {
            panel.setMessageModel(new MessageModel(root, tree.getTagDataStore()));
            assertNull(importAction.importXML(root, tree, tree.getContextInfo()));
            tree.getMessageModel().reload(root);
            tree.expandAll(true);
            return null;
        });
        assertEquals(List.of("order", "id", "item"), onEdt(() -> rowNames(tree)));
        assertEquals("7", MessageEditors.shownValue(tree, root.getChild(0)));
    }
}
