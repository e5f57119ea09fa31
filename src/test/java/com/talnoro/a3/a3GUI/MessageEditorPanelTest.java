package com.talnoro.a3.a3GUI;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static com.talnoro.a3.a3GUI.MessageEditors.rowNames;
import static com.talnoro.a3.a3GUI.MessageEditors.shownValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditorFrame;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.AbstractMessageTypeModel;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.problems.gui.GoToProblemActionFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.type.NativeTypes;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The default message editor panel: it opens on a message and shows its tree, a field edited
 * through the field editor's update path shows in the tree, and its standard toolbar switches
 * views, expands and collapses, and takes the message type combo box. Needs a display (Xvfb in
 * CI).
 */
class MessageEditorPanelTest {

    private DefaultMessageEditorPanel panel;
    private MessageTree tree;

    @BeforeEach
    void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        panel = MessageEditors.openPanel();
        tree = panel.getTree();
    }

    @Test
    void panelShowsTheMessageTreeWithTheDefaultViewColumns() throws Exception {
        assertEquals(List.of("", "order", "id", "item"), onEdt(() -> rowNames(tree)));
        // the default (simple) view with advanced columns on
        assertEquals(MessageModelColumns.Views.SHARED3.length, tree.getColumnCount());
        MessageFieldNode id = tree.getNodeAtRow(2);
        assertEquals("7", shownValue(tree, id));
    }

    @Test
    void aFieldEditedThroughTheEditorShowsInTheTreeAndTellsListeners() throws Exception {
        AtomicInteger changes = new AtomicInteger();
        panel.addMessageEditorPanelListener(changes::incrementAndGet);
        MessageFieldNode id = tree.getNodeAtRow(2);

        onEdt(() -> {
            // what the field editor frame does on OK: edit a copy, update the node, refresh the tree
            MessageFieldNode edited = id.cloneNode();
            id.getParent().cloneNode().addChild(edited);
            edited.setExpression("42", NativeTypes.STRING.getInstance());
            assertTrue(FieldEditorFrame.updateNode(edited, id, PostEditProcessor.NONE, MessageFieldNodeSettings.NONE,
                    panel.getRootPane(), tree.getTagDataStore(), null, null, (GoToProblemActionFactory) null));
            MessageEditorActionUtils.updateMessageTree(tree, id, true);
            return null;
        });

        assertEquals("42", shownValue(tree, tree.getNodeAtRow(2)));
        assertTrue(changes.get() > 0);
    }

    @Test
    void toolbarSwitchesViewsCollapsesExpandsAndShowsTheMessageTypeBox() throws Exception {
        onEdt(() -> {
            List<JToggleButton> views = all(panel.getToolbar(), JToggleButton.class);
            // schema, simple, simple editing, advanced (the action pane and advanced toggles come first)
            JToggleButton advanced = views.get(views.size() - 1);
            advanced.doClick();
            assertEquals(MessageModelColumns.Views.SHARED6.length, tree.getColumnCount());
            views.get(views.size() - 3).doClick();
            assertEquals(MessageModelColumns.Views.SHARED3.length, tree.getColumnCount());

            List<JButton> buttons = all(panel.getToolbar(), JButton.class);
            tree.setRowSelectionInterval(0, 0);
            buttons.get(1).doClick(); // collapse
            assertEquals(1, tree.getRowCount());
            tree.setRowSelectionInterval(0, 0);
            buttons.get(0).doClick(); // expand
            assertEquals(4, tree.getRowCount());

            MessageTypeComboBox box = new MessageTypeComboBox(new AbstractMessageTypeModel() { });
            panel.setMessageTypeComboBox(box);
            assertSame(box, all(panel.getToolbar(), MessageTypeComboBox.class).get(0));
            return null;
        });
        assertEquals(Arrays.asList("", "order", "id", "item"), onEdt(() -> rowNames(tree)));
    }
}
