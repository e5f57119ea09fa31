package com.talnoro.schema.gui;

import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3GUI.DefaultMessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditors;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.ValidateSchemaAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.spi.xsd.XSDSchemaSourceTemplate;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The schema menus the message tree pops up on a node (the plug-in's NodeActionMenu): select root
 * makes the message root the chosen root, add child adds a schema child, select type swaps a choice
 * (the rule cache entry's licence check is tested in RuleCacheScreensTest). Needs a display (Xvfb in CI).
 */
class NodeActionMenuTest {

    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='order'><xs:complexType><xs:sequence>"
            + "<xs:choice><xs:element name='pen' type='xs:string'/><xs:element name='book' type='xs:string'/></xs:choice>"
            + "<xs:element name='note' minOccurs='0' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
            + "<xs:element name='text' type='xs:string'/></xs:sequence></xs:complexType></xs:element>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    @Test
    void selectRootAddChildAndSelectTypeActOnTheNode(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        addXsdSource(dir.resolve("shop.xsd"));

        DefaultMessageEditorPanel panel = MessageEditors.openPanel();
        MessageTree tree = panel.getTree();
        MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        root.setSchemaName("shop.xsd");
        onEdt(() -> {
            panel.setMessageModel(new MessageModel(root, new DefaultTagDataStore()));
            return null;
        });

        // the message root becomes the chosen root, laid out with its first choice
        click(tree, root, GHMessages.SchemaRootMenu_root, "order");
        assertEquals("order", root.getAssocDef().getID());
        assertEquals(List.of("pen"), names(root));

        click(tree, root, NodeActionType.SELECT_SCHEMA_CHILD.getDisplayName(), "note");
        assertEquals(List.of("pen", "note"), names(root));
        assertEquals(List.of("text"), names(root.getChild(1)));

        // a message node asks whether to include optional fields: answer the first option (yes)
        Timer answer = new Timer(100, null);
        answer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isVisible()) {
                    for (JOptionPane pane : MessageEditors.all(((JDialog) window).getContentPane(), JOptionPane.class)) {
                        Object[] options = pane.getOptions();
                        pane.setValue(options != null ? options[0] : Integer.valueOf(JOptionPane.YES_OPTION));
                    }
                }
            }
        });
        answer.start();
        click(tree, root.getChild(0), NodeActionType.SELECT_TYPE.getDisplayName(), "book");
        answer.stop();
        assertEquals(List.of("book", "note"), names(root));

        // the validate submenu is titled by its display name too
        List<String> texts = new ArrayList<>();
        onEdt(() -> {
            items(new SchemaActionHandler(SchemaPopupMenuProvider.NONE, MessageFieldNodeSettings.NONE, tree).getPopupMenu(tree, root, true, tree, tree.getTree()), "", texts, new ArrayList<>());
            return null;
        });
        assertTrue(texts.contains(GHMessages.NodeEditMenu_contents + "/XML/" + NodeActionType.VALIDATE_SCHEMA.getDisplayName()), texts.toString());
    }

    @Test
    void validatingAValueThatMatchesTheSchemaReportsNothing(@TempDir Path dir) throws Exception {
        SchemaSource source = addXsdSource(dir.resolve("valid.xsd"));

        MessageFieldNode field = MessageFieldNodes.create("order", NativeTypes.STRING.getInstance());
        field.setExpression("<order><pen>blue</pen></order>", NativeTypes.STRING.getInstance());
        StaticSchemaProvider.setRelativeURI(dir.toUri()); // the project folder, as a loaded project sets it
        try {
            // null is what the validate menu item reads as "no problems"
            assertNull(new ValidateSchemaAction(source).validateSchema(field));
        } finally {
            StaticSchemaProvider.setRelativeURI(null);
        }
    }

    /** Writes the test schema to the file and adds it to the schema provider as an XSD source. */
    private static SchemaSource addXsdSource(Path path) throws Exception {
        Files.write(path, XSD.getBytes(StandardCharsets.UTF_8));
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", path.getFileName().toString());
        config.set("locationURI", path.toFile().toURI().toString());
        SchemaSource source = new XSDSchemaSourceTemplate().create(config, null, null);
        StaticSchemaProvider.getSchemaProvider().addSource(source);
        return source;
    }

    /** Pops the menu up on the node, as a right click does, and clicks the item under the menu. */
    private static void click(MessageTree tree, MessageFieldNode node, String menu, String item) throws Exception {
        MessageEditors.select(tree, node);
        onEdt(() -> {
            SchemaActionHandler handler = new SchemaActionHandler(SchemaPopupMenuProvider.NONE, MessageFieldNodeSettings.NONE, tree);
            JPopupMenu popup = handler.getPopupMenu(tree, node, true, tree, tree.getTree());
            List<String> texts = new ArrayList<>();
            List<JMenuItem> found = new ArrayList<>();
            items(popup, "", texts, found);
            for (JMenuItem candidate : found) {
                String path = texts.get(found.indexOf(candidate));
                if (path.startsWith(menu + "/") && path.substring(path.lastIndexOf('/') + 1).startsWith(item) && candidate.isEnabled()) {
                    candidate.doClick();
                    return null;
                }
            }
            throw new AssertionError(menu + "/" + item + " not in " + texts);
        });
        onEdt(() -> null);
    }

    private static List<String> names(MessageFieldNode node) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChild(i).getName());
        }
        return names;
    }

    /** Every item's path of menu texts, depth first. */
    private static void items(MenuElement element, String path, List<String> texts, List<JMenuItem> found) {
        for (MenuElement child : element.getSubElements()) {
            String next = path;
            if (child instanceof JMenuItem) {
                next = path.isEmpty() ? ((JMenuItem) child).getText() : path + "/" + ((JMenuItem) child).getText();
                texts.add(next);
                found.add((JMenuItem) child);
            }
            items(child, next, texts, found);
        }
    }
}
