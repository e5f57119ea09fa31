/*
 * Checks that SchemaSelectorConfigPanel, when restored from a config whose uri is a plain file
 * path but whose sourceType is URL, saves that path unchanged with sourceType FILE. The save is
 * repeated so that a second save, made after the first, must write exactly the same values.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.LocationType;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagSupport;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The schema location panel: a location entered as a URL that names a file is saved as a file
 * location. Needs a display (CI runs it under xvfb-run).
 */
class SchemaSelectorConfigPanelTest {

    @Test
    void aFilePathEnteredAsAUrlIsSavedTheSameEachTime(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Creates the file for real, so the entered path names an existing file.
        String path = Files.createFile(dir.resolve("orders.wsdl")).toString();
        SchemaSelectorConfigPanel panel = new SchemaSelectorConfigPanel(new TagSupport(new DefaultTagDataStore()), Arrays.asList("wsdl"), null,
                "Identity", new JLabel(), null, "WSDL", null);
        Config entered = new SimpleXMLConfig();
        entered.set("uri", path);
        entered.set("sourceType", LocationType.URL);
        panel.restoreState(entered);

        // Two saves in a row with no restore in between. If saving changed the panel's state, the
        // second pass would report a different uri or type, and the failure message names which
        // save it was.
        for (int save = 1; save <= 2; save++) {
            Config saved = new SimpleXMLConfig();
            panel.saveState(saved);
            assertEquals(path, saved.getString("uri"), "save " + save);
            assertEquals(LocationType.FILE, saved.getEnum(LocationType.class, "sourceType", null));
        }
    }
}
