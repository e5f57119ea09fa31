/*
 * Drives the tag data store panel in a real window. Before each test, show() builds a store
 * holding the user tag "host" and the host-name system tag, then shows the panel in a frame on the
 * event thread; close() disposes the frame afterwards. Each dialog a button opens is answered by a
 * callback registered with answerNextDialog before the click that opens it. The click helper then
 * selects the "port" row when needed and presses the button whose action has the given class.
 * Tests read the store directly once the click has returned, and are skipped rather than failed
 * without a display.
 */
package com.talnoro.tags.gui;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static com.talnoro.a3.a3GUI.MessageEditors.answerNextDialog;
import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.tags.TagType;
import com.talnoro.tags.system.HostNameVariable;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.ui.TagDataStoreGUI;
import com.talnoro.tags.ui.TagList;
import com.talnoro.tags.user.UserTag;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The tag data store panel: adding, editing and deleting tags through its buttons and dialogs.
 * Needs a display (Xvfb in CI).
 */
class TagDataStorePanelTest {

    /**
     * Rebuilt in show() before every test, so tags added by one test never reach another.
     */
    private DefaultTagDataStore store;
    private TagDataStorePanel panel;
    private JFrame frame;

    @BeforeAll
    static void registry() throws Exception {
        // Runs once for the class, before show() creates any store or panel.
        PluginXmlRegistry.load();
    }

    @BeforeEach
    void show() throws Exception {
        // Stops the test as skipped before any Swing object exists; frame then stays null, which
        // close() checks.
        assumeFalse(GraphicsEnvironment.isHeadless());
        store = new DefaultTagDataStore();
        // "host" gives the duplicate-name test a name to clash with, and lets the delete test
        // check that an unrelated tag survives.
        store.newValue("host", "the host", "localhost");
        store.add(new SystemTag(new HostNameVariable()));
        // invokeAndWait blocks until the frame is built and visible on the event thread, so the
        // test body only ever sees a finished panel.
        SwingUtilities.invokeAndWait(() -> {
            // Both the USER and SYSTEM filters are switched on.
            panel = TagDataStorePanel.createFilterSpecificPanel(store, Map.of(TagType.USER, true, TagType.SYSTEM, true));
            frame = new JFrame();
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        // Null when the headless assumption skipped the test before show() built the frame.
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void tagsAreAddedEditedAndDeletedThroughTheDialogs() throws Exception {
        // add: name and default value typed into the editor, then OK
        answerNextDialog(dialog -> {
            // The editor's text fields are, in order, name, default value and description, as the
            // assertions after the click confirm.
            List<JTextField> fields = all(dialog, JTextField.class);
            fields.get(0).setText("port");
            fields.get(1).setText("8080");
            fields.get(2).setText("the port");
            ((GHGenericDialog) dialog).getOKButton().doClick();
        });
        // The modal dialog is answered and closed inside the button click, so the store already
        // holds "port" when click returns.
        click(AddAction.class);
        assertEquals("8080", store.getValue("port"));
        assertEquals("the port", store.getDescription("port"));
        assertTrue(store.getTag("port") instanceof UserTag);
        // After an add, the new tag is left as the panel's selection.
        assertEquals(Collections.singletonList("port"), names(panel.getSelectedTags()));

        // edit: the editor opens on the selected tag with its name locked
        List<Object> shown = new ArrayList<>();
        answerNextDialog(dialog -> {
            List<JTextField> fields = all(dialog, JTextField.class);
            // Values are collected here and checked after click returns, rather than asserted
            // inside the dialog callback.
            shown.add(fields.get(0).getText());
            shown.add(fields.get(0).isEnabled());
            shown.add(fields.get(1).getText());
            fields.get(1).setText("9090");
            ((GHGenericDialog) dialog).getOKButton().doClick();
        });
        click(EditAction.class);
        // Expected: the name "port" is shown, its field is disabled, and the old value "8080" is
        // filled in.
        assertEquals(List.of("port", false, "8080"), shown);
        assertEquals("9090", store.getDefaultValue("port"));

        // delete: confirmed in the question dialog
        answerNextDialog(dialog -> all(dialog, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
        click(DeleteAction.class);
        assertFalse(store.contains("port"));
        assertTrue(store.contains("host"));
    }

    @Test
    void anExistingNameIsRefusedAndTheDialogStaysOpen() throws Exception {
        // Collects two flags: that the error dialog has a title, and that the editor is still
        // showing after the refused OK.
        List<Object> seen = new ArrayList<>();
        answerNextDialog(dialog -> {
            all(dialog, JTextField.class).get(0).setText("host");
            all(dialog, JTextField.class).get(1).setText("other");
            // OK is refused with an error message, which is closed; then the editor is cancelled
            answerNextDialog(error -> {
                seen.add(error.getTitle() != null);
                all(error, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
            });
            ((GHGenericDialog) dialog).getOKButton().doClick();
            seen.add(dialog.isShowing());
            ((GHGenericDialog) dialog).getCancelButton().doClick();
        });
        click(AddAction.class);
        assertEquals(List.of(true, true), seen);
        // Cancelling leaves the existing "host" untouched, and with no tag added nothing is
        // selected.
        assertEquals("localhost", store.getValue("host"));
        assertTrue(panel.getSelectedTags().isEmpty());
    }

    @Test
    void pastedLinesAfterALineOfTabsAreStillAdded() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TagDataStoreTable table = all(panel, TagDataStoreTable.class).get(0);
            // The first line holds only tabs, so its cells are empty; the second line, "port",
            // "8080", "the port", must still be imported. importData is called on the handler
            // directly, so no clipboard is involved.
            table.getTransferHandler().importData(table, new StringSelection("\t\t\nport\t8080\tthe port"));
        });
        assertEquals("8080", store.getValue("port"));
        assertEquals("the port", store.getDescription("port"));
    }

    @Test
    void theTagsFrameEmptiesItsListWhenItsStoreIsTakenAway() throws Exception {
        TagList list = onEdt(() -> {
            TagDataStoreGUI gui = TagDataStoreGUI.getTagDataStoreGUI();
            gui.setTagDataStore(store);
            TagList tags = all(gui, TagList.class).get(0);
            // A row is selected first, so the test can also check that the selection is cleared.
            tags.setSelectedIndex(0);
            gui.setTagDataStore(null);
            return tags;
        });
        // With the store removed, the list model is empty and the selection is reset to -1.
        assertEquals(0, list.getModel().getSize());
        assertEquals(-1, list.getSelectedIndex());
    }

    /**
     * For every action except AddAction, first selects the "port" row, so a "port" tag must
     * already be in the table. It then presses the first button whose Action is an instance of
     * actionType, and fails with an AssertionError if no such button exists.
     */
    private void click(Class<?> actionType) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (actionType != AddAction.class) {
                TagDataStoreTable table = all(panel, TagDataStoreTable.class).get(0);
                int row = table.getModel().getRow("port");
                table.getSelectionModel().setSelectionInterval(row, row);
            }
            for (AbstractButton button : all(panel, AbstractButton.class)) {
                if (actionType.isInstance(button.getAction())) {
                    button.doClick();
                    return;
                }
            }
            throw new AssertionError("no button for " + actionType.getSimpleName());
        });
    }

    /**
     * Maps tags to their names, in list order, so that a selection can be compared with a plain
     * list.
     */
    private static List<String> names(List<com.talnoro.tags.Tag> tags) {
        List<String> names = new ArrayList<>();
        for (com.talnoro.tags.Tag tag : tags) {
            names.add(tag.getName());
        }
        return names;
    }
}
