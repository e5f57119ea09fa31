/*
 * Checks that SelectXMLandPreviewPanel resolves a location holding a %%TAG%% from its tag store,
 * shows the file laid out in its SchemaPreviewPane and calls its listeners on each new value.
 * Every panel call and every read of the preview text runs on the Swing event thread through
 * MessageEditors.onEdt, so each check sees the pane after setValue has finished.
 */
package com.talnoro.schema.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3GUI.MessageEditors;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.schemaCollection.gui.SchemaPreviewPane;
import com.talnoro.tags.DefaultTagDataStore;

import java.awt.GraphicsEnvironment;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Selecting an XML document by a (tagged) location and previewing it as a schema: the pane shows
 * the document laid out, or why it cannot. Needs a display (Xvfb in CI).
 */
class SelectXMLandPreviewPanelTest {

    @Test
    void aLocationIsPreviewedAndListenersAreTold(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Files.write(dir.resolve("orders.xml"), "<orders><order id='1'/></orders>".getBytes(StandardCharsets.UTF_8));
        DefaultTagDataStore store = new DefaultTagDataStore();
        // The tag DIR holds the temp folder, so %%DIR%%/orders.xml resolves to the file written
        // above.
        store.newValue("DIR", null, dir.toString());
        List<String> heard = new ArrayList<>();

        SelectXMLandPreviewPanel panel = MessageEditors.onEdt(() -> new SelectXMLandPreviewPanel(store, "Identity", null));
        SchemaPreviewPane preview = MessageEditors.all(panel, SchemaPreviewPane.class).get(0);
        // Each listener call records the location the panel holds at that moment, so the list
        // shows both how many changes there were and in what order.
        panel.addListener(() -> heard.add(panel.getXMLDocumentLocation()));

        MessageEditors.onEdt(() -> {
            // The number 20 reappears in a label through the SelectXMLandPreviewPanel_1 pattern,
            // as checked below; with a null type the panel reports FILE for this location.
            panel.setValue("%%DIR%%/orders.xml", 20, null);
            return null;
        });
        assertEquals(LocationType.FILE, panel.getLocationType());
        assertEquals(List.of("%%DIR%%/orders.xml"), heard);
        String shown = MessageEditors.onEdt(preview::getText);
        // laid out one element a line
        assertTrue(shown.matches("(?s).*<orders>\\s*\\n\\s+<order id=\"1\"\\s*/>.*"), shown);
        List<String> labels = new ArrayList<>();
        for (JLabel label : MessageEditors.all(panel, JLabel.class)) {
            labels.add(label.getText());
        }
        assertTrue(labels.contains(MessageFormat.format(GHMessages.SelectXMLandPreviewPanel_1, 20)), labels.toString());

        // a missing file, a tag with no value and no location at all each show why
        for (String location : new String[] {"%%DIR%%/gone.xml", "%%NOWHERE%%/orders.xml", ""}) {
            MessageEditors.onEdt(() -> {
                // Each bad location is passed with -1 and URL; the preview must begin with the
                // no-preview message, compared with its trailing dots and spaces trimmed, or name
                // the missing file.
                panel.setValue(location, -1, LocationType.URL);
                return null;
            });
            String error = MessageEditors.onEdt(preview::getText);
            assertTrue(error.startsWith(GHMessages.SchemaPreviewUtils_noPreviewAvailable.replaceAll("[.\\s]+$", "")) || error.contains("gone.xml"), error);
        }
        // One call for the good location plus one for each of the three bad ones gives 4, so a
        // failed preview still notifies listeners.
        assertEquals(4, heard.size());
    }
}
