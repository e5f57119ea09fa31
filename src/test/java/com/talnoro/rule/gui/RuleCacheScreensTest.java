/*
 * GUI tests for the rule cache screens. RuleDialog.showAddDialog adds a rule for each given node
 * when OK is pressed and none when it is cancelled, and the add and edit actions are enabled
 * according to the rules that already exist. SchemaRuleCacheTab saves and deletes the rule
 * selected in its table, and the schema menu leaves out the rule cache entry when the application
 * is not the full version. Each dialog is answered by a callback registered with answerNextDialog
 * before the code that opens it, and Swing work runs on the event thread through onEdt. Tests are
 * skipped when the environment is headless.
 */
package com.talnoro.rule.gui;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static com.talnoro.a3.a3GUI.MessageEditors.answerNextDialog;
import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3GUI.DefaultMessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditors;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.licence.ApplicationFeatures;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.schema.gui.SchemaRootMenu;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rule dialog adds rules to the cache, the rule cache tab and its panel edit them, and the
 * message editor's schema menu offers the rule cache only to a licensed application. Needs a
 * display (Xvfb in CI).
 */
class RuleCacheScreensTest {

    @TempDir
    static Path folder;

    /**
     * The same registry object serves every test, so rules from one test remain in the next; the
     * tests use different paths to keep them apart.
     */
    private final RuleCacheRegistry registry = RuleCacheRegistry.getInstance();

    @BeforeAll
    static void cacheFolder() throws Exception {
        PluginXmlRegistry.load();
        RuleCacheRegistry.getInstance().setBaseDirectory(folder.toFile());
    }

    @BeforeEach
    void display() {
        // A failed assumption marks the test as skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    /**
     * Builds new nodes on each call, so lookups with a fresh node of the same path find rules
     * stored for another node.
     */
    private static MessageFieldNode leaf(String parent, String leaf) {
        MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        MessageFieldNode p = MessageFieldNodes.create(parent, NativeTypes.MESSAGE.getInstance());
        MessageFieldNode l = MessageFieldNodes.create(leaf, NativeTypes.STRING.getInstance());
        p.addChild(l);
        root.addChild(p);
        return l;
    }

    @Test
    void theDialogAddsARulePerNodeUnlessCancelled() throws Exception {
        MessageFieldNode id = leaf("order", "id");
        MessageFieldNode name = leaf("order", "name");
        // Registered before the dialog opens; the callback fills the first text field and then
        // presses OK.
        answerNextDialog(dialog -> {
            all(dialog, JTextField.class).get(0).setText("from the dialog");
            ((GHGenericDialog) dialog).getOKButton().doClick();
        });
        onEdt(() -> {
            RuleDialog.showAddDialog(null, List.of(id, name), null);
            // onEdt returns the lambda's value, and nothing is needed from this call.
            return null;
        });
        // A fresh node with the name path finds the rule, so the dialog added a rule for the
        // second node as well as the first.
        assertEquals("from the dialog", registry.getEnabledRuleOnPayload(leaf("order", "name")).getComment());
        assertEquals(RuleMatchingContexts.DEFAULT.asSet(), registry.getEnabledRuleOnPayload(id).getContexts());

        // adding is offered only where no rule is, editing only for one node with a rule
        assertFalse(new AddToRuleCacheAction(null, List.of(id), null).isEnabled());
        assertTrue(new AddToRuleCacheAction(null, List.of(leaf("order", "date")), null).isEnabled());
        assertTrue(new EditRuleCacheAction(List.of(id)).isEnabled());
        // Editing is disabled when more than one node is given.
        assertFalse(new EditRuleCacheAction(List.of(id, name)).isEnabled());

        MessageFieldNode date = leaf("order", "date");
        answerNextDialog(dialog -> ((GHGenericDialog) dialog).getCancelButton().doClick());
        onEdt(() -> {
            RuleDialog.showAddDialog(null, List.of(date), null);
            return null;
        });
        // Cancelling the dialog leaves no rule for date.
        assertNull(registry.getRuleOnPayload(date, RuleMatchingContexts.DEFAULT));
    }

    @Test
    void theTabOpensTheSelectedRuleInThePanelAndSavesOrDeletesIt() throws Exception {
        MessageFieldNode total = leaf("invoice", "total");
        Rule rule = new Rule();
        rule.setComment("totals");
        registry.setRuleOnPayload(total, rule, false, RuleMatchingContexts.DEFAULT.asSet());
        // Built after the rule is stored, so the tab's table lists it.
        SchemaRuleCacheTab tab = onEdt(() -> new SchemaRuleCacheTab(null, new DefaultTagDataStore(), null));

        onEdt(() -> {
            select(tab, "totals");
            JTextField comment = commentField(tab, "totals");
            comment.setText("all totals");
            // Saves the edited comment from the panel into the registry.
            button(tab, GHMessages.SchemaRuleCachePanel_save2).doClick();
            return null;
        });
        assertEquals("all totals", registry.getEnabledRuleOnPayload(total).getComment());

        onEdt(() -> {
            // The row is now found by its new comment.
            select(tab, "all totals");
            button(tab, GHMessages.SchemaRuleCachePanel_delete).doClick();
            return null;
        });
        assertNull(registry.getRuleOnPayload(total, RuleMatchingContexts.DEFAULT));
    }

    @Test
    void theSchemaMenuLeavesOutTheRuleCacheWhileTheLicenceRefuses() throws Exception {
        // A precondition: this run has no full-version licence.
        assertFalse(ApplicationFeatures.isFullVersion());
        DefaultMessageEditorPanel panel = MessageEditors.openPanel();
        List<String> texts = onEdt(() -> {
            MessageTree tree = panel.getTree();
            // Row 1 is taken as the first node below the message root.
            MessageFieldNode order = tree.getNodeAtRow(1);
            tree.selectNode(order);
            SchemaActionHandler handler = new SchemaActionHandler(SchemaPopupMenuProvider.NONE, MessageFieldNodeSettings.NONE, tree);
            handler.getPopupMenu(tree, order, true, null, tree.getTree());
            SchemaRootMenu menu = new SchemaRootMenu(handler, order);
            menu.initialiseMenu();
            List<String> found = new ArrayList<>();
            // Collects the text of every menu item, including items in submenus.
            texts(menu.getPopupMenu(), found);
            return found;
        });
        assertFalse(texts.isEmpty());
        assertFalse(texts.contains(GHMessages.SchemaRootMenu_ruleCache), texts.toString());
    }

    /**
     * Walks the menu depth-first; any element that is a JMenuItem adds its text, and every
     * element's children are searched as well.
     */
    private static void texts(MenuElement element, List<String> found) {
        for (MenuElement child : element.getSubElements()) {
            if (child instanceof JMenuItem) {
                found.add(((JMenuItem) child).getText());
            }
            texts(child, found);
        }
    }

    private static void select(SchemaRuleCacheTab tab, String comment) {
        JTable table = all(tab, JTable.class).get(0);
        for (int row = 0; row < table.getRowCount(); row++) {
            // Column 3 of the table holds the rule's comment.
            if (comment.equals(table.getValueAt(row, 3))) {
                table.setRowSelectionInterval(row, row);
                return;
            }
        }
        // Fails at once when no row shows the comment, instead of letting a later step act on the
        // wrong row.
        throw new AssertionError("no row for " + comment);
    }

    private static JTextField commentField(SchemaRuleCacheTab tab, String text) {
        for (JTextField field : all(tab.getConfigComponent(), JTextField.class)) {
            // The comment field is found by the text it currently shows.
            if (text.equals(field.getText())) {
                return field;
            }
        }
        throw new AssertionError("no field shows " + text);
    }

    /** The panel's own button: the last one with the text, below the action editor's buttons. */
    private static AbstractButton button(SchemaRuleCacheTab tab, String text) {
        AbstractButton found = null;
        for (AbstractButton b : all(tab.getConfigComponent(), AbstractButton.class)) {
            if (text.equals(b.getText())) {
                found = b;
            }
        }
        // The button must exist and be enabled, and the failure message names the text that was
        // looked for.
        assertTrue(found != null && found.isEnabled(), text);
        return found;
    }
}
