/*
 * Drives the message tree of a fresh panel through the actions its key bindings name and through
 * node action events, then checks row names, values and child counts. Each test starts from order
 * holding id and item, with order at row 1. Setup records the windows already open, so teardown
 * disposes only those the test opened, such as editor frames and dialogs. Keys are sent by looking
 * their action up in the tree's input and action maps, not by posting key events, so keyboard
 * focus is not needed.
 */
package com.talnoro.a3.a3GUI;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static com.talnoro.a3.a3GUI.MessageEditors.rowNames;
import static com.talnoro.a3.a3GUI.MessageEditors.select;
import static com.talnoro.a3.a3GUI.MessageEditors.shownValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Copy, paste, cut, add and delete on the message tree, through its keyboard bindings and node
 * actions as the menus run them. Needs a display (Xvfb in CI).
 */
class MessageTreeNodeActionsTest {

    /**
     * JUnit's default lifecycle gives each test a new instance, and so a new panel and tree.
     */
    private MessageTree tree;
    private final List<Window> before = new ArrayList<>();

    @BeforeEach
    void open() throws Exception {
        // A headless run skips the test before any window is created.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Taken before the panel opens, so the panel's own windows count as new and get disposed
        // after the test.
        Collections.addAll(before, Window.getWindows());
        tree = MessageEditors.openPanel().getTree();
    }

    @AfterEach
    void closeEditors() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (!before.contains(window)) {
                    window.dispose();
                }
            }
            return null;
        });
    }

    @Test
    void copyPasteAndCutMoveNodesThroughTheKeyBindings() throws Exception {
        // Row 1 is order once the tree is fully expanded.
        MessageFieldNode order = tree.getNodeAtRow(1);
        select(tree, order.getChild(0));
        key(KeyEvent.VK_C);
        select(tree, order.getChild(1));
        // Pasting onto item puts the copy after it, giving id, item, id. The copy at child index 2
        // keeps the value "7".
        key(KeyEvent.VK_V);
        // a copied leaf goes in after the selected leaf
        assertEquals(List.of("", "order", "id", "item", "id"), onEdt(() -> rowNames(tree)));
        assertEquals("7", shownValue(tree, order.getChild(2)));

        select(tree, order.getChild(0));
        // Cutting the original id leaves item followed by the pasted id.
        key(KeyEvent.VK_X);
        assertEquals(List.of("", "order", "item", "id"), onEdt(() -> rowNames(tree)));
    }

    @Test
    void pastedNodesKeepTheirCopiedOrder() throws Exception {
        MessageFieldNode order = tree.getNodeAtRow(1);
        onEdt(() -> {
            // Selects rows 2 to 3 inclusive, both leaves, in row order.
            tree.setRowSelectionInterval(2, 3); // id and item
            return null;
        });
        key(KeyEvent.VK_C);
        select(tree, order.getChild(1));
        // Both copies are inserted after item, in the order they were copied.
        key(KeyEvent.VK_V);
        assertEquals(List.of("", "order", "id", "item", "id", "item"), onEdt(() -> rowNames(tree)));
    }

    @Test
    void addOpensTheNewChildInTheEditorAndDeleteAsksFirst() throws Exception {
        MessageFieldNode order = tree.getNodeAtRow(1);
        select(tree, order);
        onEdt(() -> {
            // With order selected, the insert leaves order with three children, and the new one,
            // at index 2, opens in the node editor.
            tree.actionPerformed(new NodeActionEvent(tree, new NodeAction(NodeActionType.INSERT_SIBLING), 0));
            return null;
        });
        assertEquals(3, order.getChildCount());
        assertTrue(tree.getOpenNodeEditorActionHandler().isOpen(order.getChild(2)));

        select(tree, order.getChild(1));
        // Armed before the key, because delete asks first; option 0 is the confirming answer.
        // Deleting item leaves id and the unnamed added node.
        answerNextQuestion(0); // yes
        key(KeyEvent.VK_DELETE);
        assertEquals(Arrays.asList("id", ""), Arrays.asList(order.getChild(0).getName(), order.getChild(1).getName()));
    }

    @Test
    void editOpensTheFieldEditorAtItsDefaultSize() throws Exception {
        select(tree, tree.getNodeAtRow(2));
        onEdt(() -> {
            tree.actionPerformed(new NodeActionEvent(tree, new NodeAction(NodeActionType.EDIT), 0));
            return null;
        });
        Window editor = onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof MessageTreeFieldEditorFrame).findFirst().get());
        // Takes the first field editor frame among all windows; get throws if none opened.
        assertEquals(new Dimension(535, 681), editor.getSize());
    }

    /** Runs the action the tree binds to the key, as a key press in the focused tree would. */
    private void key(int keyCode) throws Exception {
        // Delete is bound without modifiers; C, V and X use the platform's control mask from
        // KeyUtils.
        int modifiers = keyCode == KeyEvent.VK_DELETE ? 0 : KeyUtils.getPortableControlDownMask();
        onEdt(() -> {
            // An unbound key gives a null name, then a null action and a NullPointerException.
            Object name = tree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(keyCode, modifiers));
            tree.getActionMap().get(name).actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, null));
            return null;
        });
        // Lets events the action queued run before the test reads the tree.
        onEdt(() -> null);
    }

    /** Answers the next question dialog with the option at the index. */
    private static void answerNextQuestion(int option) {
        MessageEditors.answerNextDialog(dialog -> {
            // Takes the first option pane inside the dialog. Setting its value is what pressing
            // that option's button does, and the dialog built around the pane closes on it.
            JOptionPane pane = all(dialog, JOptionPane.class).get(0);
            pane.setValue(pane.getOptions()[option]);
        });
    }
}
