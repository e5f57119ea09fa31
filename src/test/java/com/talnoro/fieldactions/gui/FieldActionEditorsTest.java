/*
 * Drives the Swing editors for field actions as a user would. ActionEditorPanelFactory builds an
 * editor for a category and an action group; the helpers find a text component or combo box by
 * what it currently shows and change it; stopEditing or a listener then shows whether the edit
 * reached the action. The factory shares one tag store and an in-memory history map, and every
 * editor is built and used on the event dispatch thread through invokeAndWait.
 */
package com.talnoro.fieldactions.gui;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldActionTypeMediator;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Container;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The field action editors open on a field's actions and save what was edited back into them.
 */
class FieldActionEditorsTest {

    private final DefaultTagDataStore tags = new DefaultTagDataStore();
    private final MessageFieldNode node = MessageFieldNodes.create("f", NativeTypes.STRING.getInstance());
    private final Map<String, List<String>> history = new HashMap<>();
    /**
     * The history source keeps each id's most-recently-used list in the map; getHistory returns
     * null for an id that was never set.
     */
    private final ActionEditorPanelFactory factory = new ActionEditorPanelFactory(new MRUHistorySource() {
        @Override
        public List<String> getHistory(String id) {
            return history.get(id);
        }

        @Override
        public void setHistory(String id, List<String> values) {
            history.put(id, values);
        }
    }, tags, null);

    @BeforeAll
    static void registry() throws Exception {
        PluginXmlRegistry.load();
    }

    /** Types into the text component that shows the given text. */
    private static void retype(Container root, String shown, String typed) {
        // Edits the first text component under root whose text equals shown, so each test seeds
        // its action with a value no other field displays.
        for (JTextComponent text : all(root, JTextComponent.class)) {
            if (shown.equals(text.getText())) {
                text.setText(typed);
                return;
            }
        }
        throw new AssertionError("no field shows " + shown);
    }

    private static FieldActionGroup group(FieldAction action) {
        FieldActionGroup group = new FieldActionGroup();
        group.add(action);
        return group;
    }

    private FieldActionGroupEditor open(FieldActionCategory category, FieldActionGroup group) {
        return factory.createFieldActionGroupEditor(category, group, new DefaultFieldActionTypeMediator(node));
    }

    @Test
    void singleAndMultipleEditorsSaveNameValueAndEnabledFlag() throws Exception {
        // Swing components are created and changed on the event dispatch thread; an assertion
        // failing inside surfaces as an exception from invokeAndWait, which the test rethrows.
        SwingUtilities.invokeAndWait(() -> {
            ValueAction value = new ValueAction();
            value.setExpression("old value");
            value.setName("old name");
            // The VALUE category opens a single-action editor; the assertions follow stopEditing,
            // which saves the retyped name and the cleared enabled box into the action.
            SingleActionEditor single = (SingleActionEditor) open(FieldActionCategory.VALUE, group(value));
            retype(single.getComponent(), "old name", "new name");
            single.getEnabledCheckBox().setSelected(false);
            single.stopEditing();
            assertEquals("new name", value.getName());
            assertFalse(value.isEnabled());

            EqualityAction equality = new EqualityAction("abc");
            // The VALIDATE category opens an editor for several actions, so setCurrentAction picks
            // which action's panel is shown before retyping.
            MultipleActionsEditor multiple = (MultipleActionsEditor) open(FieldActionCategory.VALIDATE, group(equality));
            multiple.setCurrentAction(equality);
            retype(multiple.getComponent(), "abc", "xyz");
            multiple.stopEditing();
            assertEquals("xyz", equality.getExpression());
        });
    }

    @Test
    void editingOnlyTheExceptionRulesOfAValidateFromTagReportsAChange() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MessageValidateTagAction fromTag = new MessageValidateTagAction();
            fromTag.addProcessRule("/m/a");
            MultipleActionsEditor multiple = (MultipleActionsEditor) open(FieldActionCategory.VALIDATE, group(fromTag));
            multiple.setCurrentAction(fromTag);
            int[] changes = {0};
            // The counter lives in a one-element array so the lambda can increment it.
            multiple.addFieldActionEditorListener(() -> changes[0]++);
            // Only the exception rule is changed and stopEditing is not called, so the listener
            // has to fire from the edit itself.
            retype(multiple.getComponent(), "/m/a", "/m/b");
            assertTrue(changes[0] > 0);
        });
    }

    @Test
    void dataActionEditorSavesTheChosenTag() throws Exception {
        // Both tags exist in the shared store before the editor opens, so the combo box can offer
        // them.
        tags.newValue("first", "", "");
        tags.newValue("second", "", "");
        SwingUtilities.invokeAndWait(() -> {
            CopyStoreAction copy = new CopyStoreAction();
            copy.setTagName("first");
            MultipleDataActionsEditor data = (MultipleDataActionsEditor) open(FieldActionCategory.STORE, group(copy));
            data.setCurrentAction(copy);
            // The tag combo is found as the one whose selection is the action's current tag,
            // "first".
            JComboBox<?> tagsCombo = all(data.getComponent(), JComboBox.class).stream()
                    .filter(combo -> "first".equals(combo.getSelectedItem())).findFirst().orElseThrow();
            tagsCombo.setSelectedItem("second");
            data.stopEditing();
            assertEquals("second", copy.getTagName());
        });
    }

    @Test
    void filterPanelSavesTheEditedFilterIntoTheField() throws Exception {
        // The action goes into the node's filter group, which populateActionsEditor loads into the
        // panel.
        node.getFilterActionGroup().add(new EqualityAction("open"));
        SwingUtilities.invokeAndWait(() -> {
            FilterActionsEditorPanel panel = new FilterActionsEditorPanel(factory, FieldActionCategory.VALIDATE);
            panel.populateActionsEditor(node, new DefaultFieldActionTypeMediator(node), null);
            retype((Container) panel.getComponent(), "open", "closed");
            // stopEditing must accept the edit before populateMessageFieldNode copies the edited
            // filter back into the node.
            assertTrue(panel.stopEditing());
            panel.populateMessageFieldNode(node);
        });
        // Checked on the test thread, after invokeAndWait has returned.
        assertEquals("closed", ((EqualityAction) node.getFilterActionGroup().get(0)).getExpression());
    }
}
