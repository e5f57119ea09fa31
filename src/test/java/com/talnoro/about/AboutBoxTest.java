/*
 * Tests AboutBox in a real window. After loading the plug-in registry and resolving
 * MessageFormatter services, it builds a box on the event thread and checks the title and the
 * first text area. It then clicks the application details button and copies the details dialog's
 * two-column table into a map before pressing OK. A second box, given a console document, must
 * show the console button. The two helpers search every AbstractButton in a box's content pane by
 * text.
 */
package com.talnoro.about;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static com.talnoro.a3.a3GUI.MessageEditors.answerNextDialog;
import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

/**
 * The About box shows the product and build, and its application details list the build
 * properties and the plug-ins the registry loaded. Needs a display (Xvfb in CI).
 */
class AboutBoxTest {

    @Test
    void applicationDetailsListTheBuildAndTheLoadedPlugins() throws Exception {
        // The test is skipped rather than failed where no display exists, because AboutBox is a
        // window.
        assumeFalse(GraphicsEnvironment.isHeadless());
        PluginXmlRegistry.load();
        // loading the plug-ins through the registry lists each of them in the About box
        ServiceRegistry.getServiceReferences(MessageFormatter.class);
        assertFalse(ServiceRegistry.getAllPlugins().isEmpty());
        // Set before the box is built, so the details table gets this extra row, which is checked
        // later.
        AboutBox.setApplicationProperty("Workspace", "/tmp/ws");

        // Created on the event dispatch thread through onEdt. The seventh argument is the console
        // document, null here, and the last three arguments come back in the details table under
        // the build date, build plug-in ID and build ID keys.
        AboutBox box = onEdt(() -> new AboutBox(null, null, "Tester", "2001", "2002", "1.2", null, "2024-01-02", "com.talnoro.a3", "b42"));
        // Filled inside the dialog handler on the event thread and read after onEdt returns, so
        // the assertions on it run on the test thread.
        Map<Object, Object> details = new HashMap<>();
        onEdt(() -> {
            assertEquals("About Tester", box.getTitle());
            String text = all(box.getContentPane(), JTextArea.class).get(0).getText();
            assertTrue(text.startsWith("Tester\n\n") && text.contains("1.2") && text.contains("b42"), text);
            // no console document, no console button
            assertFalse(texts(box).contains(GHMessages.AboutBox_jvmConsole1));

            // Registered before the click, so it handles the details dialog when it opens. For
            // each row it maps column 0 to column 1, then closes the dialog with its OK button.
            answerNextDialog(dialog -> {
                JTable table = all(dialog.getContentPane(), JTable.class).get(0);
                for (int row = 0; row < table.getRowCount(); row++) {
                    details.put(table.getValueAt(row, 0), table.getValueAt(row, 1));
                }
                ((GHGenericDialog) dialog).getOKButton().doClick();
            });
            button(box, GHMessages.AboutBox_appDetail).doClick();
            box.dispose();
            return null;
        });
        assertEquals("2024-01-02", details.get(GHMessages.AboutPanel_buildDate));
        assertEquals("b42", details.get(GHMessages.AboutPanel_buildId));
        assertEquals("com.talnoro.a3", details.get(GHMessages.AboutPanel_buildPlugInId));
        assertEquals("/tmp/ws", details.get("Workspace"));
        // Every plug-in the registry reports must have a row keyed by its unique identifier.
        for (A3Plugin plugin : ServiceRegistry.getAllPlugins()) {
            assertTrue(details.containsKey(plugin.getUniqueIdentifier()), plugin.getUniqueIdentifier());
        }

        // This box differs from the first in that it gets a PlainDocument as its console document,
        // which must make the console button appear.
        AboutBox withConsole = onEdt(() -> new AboutBox(null, null, "Tester", "2001", "2002", "1.2", new PlainDocument(), "d", "p", "b"));
        onEdt(() -> {
            assertTrue(texts(withConsole).contains(GHMessages.AboutBox_jvmConsole1));
            withConsole.dispose();
            return null;
        });
    }

    /**
     * Collects the text of every button in the content pane, in the order that all returns them.
     */
    private static List<String> texts(AboutBox box) {
        List<String> texts = new ArrayList<>();
        for (AbstractButton b : all(box.getContentPane(), AbstractButton.class)) {
            texts.add(b.getText());
        }
        return texts;
    }

    /**
     * Returns the first button whose text equals the given text, and fails the test with an
     * AssertionError if there is none.
     */
    private static AbstractButton button(AboutBox box, String text) {
        for (AbstractButton b : all(box.getContentPane(), AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
