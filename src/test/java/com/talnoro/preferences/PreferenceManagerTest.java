/*
 * Tests the preference stores. Values set through PreferenceManager are written to a file in the
 * configuration folder, read back by a new manager built on that file, and fall back to defaults
 * registered by preference plug-ins. Editor pages notify their listeners and store their values on
 * apply, and WorkspacePreferences keeps typed values. The configuration folder is pointed at a
 * JUnit temporary directory through a system property before the tests and cleared after them. The
 * tests share the instances from getInstance, so a value set in one test can be seen in another.
 */
package com.talnoro.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.preferences.api.IPreferenceListener;
import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.PreferencePlugin;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferenceManagerTest {

    @TempDir
    static Path configDir;

    @BeforeAll
    static void useTempConfigFolder() {
        // Set before any test runs, so the preference files are written under the temporary
        // folder.
        System.setProperty(InstallLocation.CONFIG_DIR_PROPERTY, configDir.toString());
    }

    @AfterAll
    static void restoreConfigFolder() {
        System.clearProperty(InstallLocation.CONFIG_DIR_PROPERTY);
    }

    /** A page that stores one check box's value, as the plug-ins' pages do. */
    private static final class TogglePage extends AbstractPreferencesEditor {
        boolean selected;

        void toggle() {
            selected = !selected;
            // Passes the page itself, and the listener test checks that this same object is the
            // one received.
            firePreferencesChanged(this);
        }

        @Override
        public void applyChanges() {
            // Stores the check box state as the text "true" or "false".
            PreferenceManager.getInstance().setValue("soap.header.enabled", Boolean.toString(selected));
        }

        @Override
        public JPanel getComponent() {
            return null;
        }

        @Override
        public String getDescription() {
            return "toggle";
        }

        @Override
        public Icon getIcon() {
            return null;
        }
    }

    @Test
    void valuesAreSavedReloadedAndFallBackToPluginDefaults() {
        PreferenceManager prefs = PreferenceManager.getInstance();
        // No plug-in has registered a default yet, so nothing is found.
        assertNull(prefs.getValue("ws.security.milli"));
        prefs.registerPreferencePlugin(new PreferencePlugin("ws.security.milli", "true"));
        assertEquals("true", prefs.getValue("ws.security.milli"));

        prefs.setValue("ws.security.milli", "false");
        prefs.setValue("XML.encoding", "UTF-16");
        assertEquals("false", prefs.getValue("ws.security.milli"));

        // The file is expected to exist right after setValue, with no separate save call.
        File file = new File(configDir.toFile(), PreferenceManager.FILE_NAME);
        assertTrue(file.isFile());
        // A second manager that reads only the file, so the values it sees came from disk.
        PreferenceManager reloaded = new PreferenceManager(file);
        assertEquals("false", reloaded.getValue("ws.security.milli"));
        assertEquals("UTF-16", reloaded.getValue("XML.encoding"));

        // a removed value reads as the default again, after a reload too
        reloaded.registerPreferencePlugin(new PreferencePlugin("ws.security.milli", "true"));
        // Setting null removes the stored value; the default registered just above then applies.
        reloaded.setValue("ws.security.milli", null);
        assertEquals("true", reloaded.getValue("ws.security.milli"));
        // A third manager with no plug-in registered finds nothing, which shows that the removal
        // was written to the file.
        assertNull(new PreferenceManager(file).getValue("ws.security.milli"));
    }

    @Test
    void listenersHearChangesUntilRemovedAndApplyStores() {
        TogglePage page = new TogglePage();
        List<IPreferencesEditor> heard = new ArrayList<>();
        // The method reference receives the editor that fired the change.
        IPreferenceListener listener = heard::add;
        page.addPreferencesListener(listener);

        // The toggle sets selected to true and fires a single change.
        page.toggle();
        assertEquals(1, heard.size());
        assertSame(page, heard.get(0));

        // Applying stores "true" because the toggle above set selected to true.
        page.applyChanges();
        assertEquals("true", PreferenceManager.getInstance().getValue("soap.header.enabled"));

        page.removePreferencesListener(listener);
        page.toggle();
        // The second toggle after removal is not heard, so the count stays at one.
        assertEquals(1, heard.size());
    }

    @Test
    void workspacePreferencesRoundTripTypedValues() {
        WorkspacePreferences prefs = WorkspacePreferences.getInstance();
        // With nothing stored for this key, the given default of 1000 comes back.
        assertEquals(1000, prefs.getPreference("Workspace.optionalFieldLimit", 1000));
        prefs.setPreference("Workspace.optionalFieldLimit", 250);
        prefs.setPreference("MessageEditor.keepHidden", true);
        prefs.setPreference("byte_array_user_encodings", "a,b");
        prefs.setPreference("Divider", "not a number");

        // A new instance that reads the saved file, so the values set above must already be on
        // disk.
        WorkspacePreferences reloaded = new WorkspacePreferences(new File(configDir.toFile(), WorkspacePreferences.FILE_NAME));
        assertEquals(250, reloaded.getPreference("Workspace.optionalFieldLimit", 1000));
        assertTrue(reloaded.getPreference("MessageEditor.keepHidden", false));
        assertEquals("a,b", reloaded.getPreference("byte_array_user_encodings", ""));
        // The stored text for Divider is not a number, so the int read returns the default of -1.
        assertEquals(-1, reloaded.getPreference("Divider", -1));
        assertFalse(reloaded.getPreference("Divider", false));
        // The one-argument lookup gives null for a key that was never set.
        assertNull(reloaded.getPreference("Workspace.showTagDataWithEditor"));
    }
}
