/*
 * Runs the Library Manager window end to end against a settings file written into a temporary
 * install folder. A registry built once from the real plugin.xml plus an inline provider
 * contribution becomes the default registry provider, so the window finds one contributed library.
 * Before each test, system properties point the install and profile folders into the temporary
 * directory, and the settings file is written. A security manager that refuses only exit is then
 * installed, so OK and Cancel surface as SecurityException. Modal dialogs are answered by a Swing
 * timer armed before the click that opens them, and window work runs on the event thread through
 * invokeAndWait.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.configurator.LibraryConfig;
import com.talnoro.a3.a3utils.configurator.PathElement;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.a3utils.configurator.Plugin;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.FeatureDecoder;
import com.ibm.icu.text.MessageFormat;

import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Library Manager window opened on a settings file, with one library contributed through the
 * extension registry. Runs under Xvfb. OK and leaving end the process, so System.exit is turned
 * into a SecurityException here.
 */
class LibraryManagerTest {

    /**
     * JUnit injects a fresh temporary folder for each test. The install folder, the profile folder
     * and the jars all live under it.
     */
    @TempDir
    Path dir;

    private File install;
    private File settings;
    /**
     * Holds the security manager in force before each test so restore() can put it back and the
     * exit trap does not outlive the test.
     */
    private SecurityManager previous;

    /**
     * The registry of the real plugin.xml and of a provider bundle contributing one library. The
     * providers are read once a run, so this must be the run's first registry.
     */
    @BeforeAll
    static void registry() throws Exception {
        // createRegistry takes this object as the registry's key, and each addContribution below
        // presents the same object.
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        // The real plugin.xml from the test classpath is contributed under the com.talnoro.a3
        // contributor. This puts the project's own declarations beside the provider below.
        try (InputStream in = LibraryManagerTest.class.getResourceAsStream("/plugin.xml")) {
            registry.addContribution(in, ContributorFactorySimple.createContributor("com.talnoro.a3"), false, "plugin.xml", null, token);
        }
        // A second contributor adds one provider, example.library, whose ID matches the provider
        // element in the settings file written before each test.
        String provider = "<plugin><extension point=\"com.talnoro.a3.libraryManagerProviders\">"
            + "<provider id=\"example.library\" displayName=\"Example library\" jarsRootDirectoryName=\"example\""
            + " host_plugins=\"example.provider\" operatingSystem=\"linux,win32,macosx\"/></extension></plugin>";
        registry.addContribution(new ByteArrayInputStream(provider.getBytes(StandardCharsets.UTF_8)),
            ContributorFactorySimple.createContributor("example.provider"), false, "provider", null, token);
        // Installing this registry as the default provider lets code that asks RegistryFactory for
        // a registry see both contributions.
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
    }

    @BeforeEach
    void files() throws IOException {
        // The install folder is created first, and the settings file path is built inside it under
        // LibraryConfig's file name.
        install = Files.createDirectories(dir.resolve("install")).toFile();
        // Both properties point into the temporary directory, and restore() clears them after each
        // test.
        System.setProperty("ghc.install.dir", install.getPath());
        System.setProperty("greenhat.profile", Files.createDirectories(dir.resolve("profile")).toString());
        settings = new File(install, LibraryConfig.BINARY_LOADER_CONFIG);
        // a device that exists, so that opening the window changes nothing
        String device = NetworkInterface.getNetworkInterfaces().nextElement().getName();
        // The device name is the first interface the system lists, so the machine needs at least
        // one interface or nextElement throws. The features value is not a valid key, which the
        // properties test expects to be refused. The one path set is user-defined, has an empty
        // base, and lists example.jar in the temporary directory.
        write(settings, "<libraryconfig features=\"NOT-A-KEY\" defaultNetworkDevice=\"" + device + "\">\n"
            + " <provider id=\"example.library\" selectedPathSets=\"mine\">\n"
            + "  <pathSet id=\"mine\" displayName=\"Mine\" base=\"\" userDefined=\"true\">\n"
            + "   <pathElement name=\"example.jar\" location=\"" + dir + "\"/>\n"
            + "  </pathSet>\n"
            + " </provider>\n"
            + "</libraryconfig>\n");
        previous = System.getSecurityManager();
        // checkExit throws instead of letting System.exit end the process. checkPermission does
        // nothing, so every other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    @AfterEach
    void restore() {
        // Restoring the earlier manager lets the test runner exit normally afterwards.
        System.setSecurityManager(previous);
        System.clearProperty("ghc.install.dir");
        System.clearProperty("greenhat.profile");
    }

    @Test
    void addsARenamedPathSetWithAJarAndOKSavesWhatTheStartReads() throws Exception {
        File jar = new File(dir.toFile(), "added.jar");
        // The jar only has to exist, so it is written empty.
        write(jar, "");
        // invokeAndWait blocks until the whole block has run on the event thread, so the
        // LibraryConfig read after it sees whatever OK wrote.
        SwingUtilities.invokeAndWait(() -> {
            LibraryManager window = new LibraryManager(settings.getPath());
            // The first plugin panel is the single contributed library, and its first list holds
            // that library's path sets.
            PluginPanel library = all(window, PluginPanel.class).get(0);
            JList<?> pathSets = all(library, JList.class).get(0);
            assertEquals("Mine", ((PathSet) pathSets.getModel().getElementAt(0)).getDescription());

            // The answer is queued before the click because the add button opens a modal rename
            // dialog, and doClick does not return until that dialog closes.
            answerNextDialog(dialog -> {
                all(dialog, JTextField.class).get(0).setText("Renamed");
                ((RenameDialog) dialog).getOKButton().doClick();
            });
            button(library, GHMessages.PluginPanel_add).doClick();
            // The new set becomes the list's selection and carries the typed name.
            assertEquals("Renamed", ((PathSet) pathSets.getSelectedValue()).getDescription());

            // The next dialog is the file chooser from the path set panel's add button. Approving
            // the jar there adds it to the renamed set, which is still selected.
            answerNextDialog(dialog -> {
                JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
                chooser.setSelectedFiles(new File[] { jar });
                chooser.approveSelection();
            });
            button(all(library, PathSetPanel.class).get(0), GHMessages.PathSetPanel_add).doClick();

            // OK saves and then ends the process, which the security manager turns into the
            // expected SecurityException.
            assertThrows(SecurityException.class, () -> button(window, GHMessages.Configurator_ok).doClick());
        });

        // The plug-in's start reads the install folder's settings file the same way.
        Plugin library = new LibraryConfig(null).getPlugins().get(0);
        // get(0) is the single contributed library. The renamed set is found by description
        // because the list also holds Mine, and its position is not asserted.
        PathSet renamed = library.getPathSets().stream().filter(p -> p.getDescription().equals("Renamed")).findFirst().get();
        PathElement element = renamed.getPathElements().get(0);
        assertEquals("added.jar", element.getName());
        // The location is the folder, and the file name is kept separately as the element's name.
        assertEquals(dir.toString(), element.getLocation());
    }

    @Test
    void leavingAsksWhetherToSaveOnlyAfterAChange() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // unchanged: Cancel leaves without asking
            LibraryManager unchanged = new LibraryManager(settings.getPath());
            // Nothing has changed since opening, so Cancel exits at once without asking a
            // question.
            assertThrows(SecurityException.class, () -> button(unchanged, GHMessages.Configurator_cancel).doClick());

            LibraryManager window = new LibraryManager(settings.getPath());
            // The add button is pressed and its rename dialog cancelled. The question asked below
            // shows this still counts as a change.
            answerNextDialog(dialog -> ((RenameDialog) dialog).getCancelButton().doClick());
            button(all(window, PluginPanel.class).get(0), GHMessages.PluginPanel_add).doClick();
            List<String> asked = new ArrayList<>();
            // The save question is answered from the timer as well. Its message is recorded and
            // the option pane's value set to cancel.
            answerNextDialog(dialog -> {
                JOptionPane question = all(dialog, JOptionPane.class).get(0);
                asked.add(String.valueOf(question.getMessage()));
                question.setValue(JOptionPane.CANCEL_OPTION);
            });
            // answering Cancel keeps the window: no exit
            button(window, GHMessages.Configurator_cancel).doClick();
            // Exactly one question was asked, and it carries the save-change confirmation text.
            assertEquals(Collections.singletonList(GHMessages.Configurator_saveChangeConfirm), asked);
            // The window is still displayable because it was neither disposed nor exited. It is
            // disposed here so it does not linger into later tests.
            assertTrue(window.isDisplayable());
            window.dispose();
        });
    }

    @Test
    void propertiesListTheNetworkDevicesAndRefuseTheFeatureKey() throws Exception {
        // The expected set holds the display names of every interface. Comparing sets ignores
        // order and repeated names in the combo box.
        Set<String> interfaces = new HashSet<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            interfaces.add(ni.getDisplayName());
        }
        SwingUtilities.invokeAndWait(() -> {
            LibraryManager window = new LibraryManager(settings.getPath());
            AppPropertiesPanel properties = all(window, AppPropertiesPanel.class).get(0);
            JComboBox<?> devices = all(properties, JComboBox.class).get(0);
            Set<String> listed = new HashSet<>();
            for (int i = 0; i < devices.getItemCount(); i++) {
                listed.add((String) devices.getItemAt(i));
            }
            assertEquals(interfaces, listed);

            // The expected text is the panel's defaults message filled with the error string that
            // FeatureDecoder gives for the same bad key found in the settings file.
            String refused = MessageFormat.format(GHMessages.AppPropertiesPanel_usingDefaultsDueTo, new Object[] { new FeatureDecoder("NOT-A-KEY").getErrorString() });
            // Any text field in the properties panel may show this message, but only an exact
            // match counts.
            assertTrue(all(properties, JTextField.class).stream().anyMatch(f -> refused.equals(f.getText())));
            window.dispose();
        });
    }

    @Test
    void aContributedPathSetWithoutABaseFindsItsJarAtItsLocation() throws Exception {
        // This test builds its own registry and never installs it as the default, so the
        // class-wide registry stays in place for the other tests.
        File jar = new File(dir.toFile(), "example.jar");
        write(jar, "");
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        try (InputStream in = LibraryManagerTest.class.getResourceAsStream("/plugin.xml")) {
            registry.addContribution(in, ContributorFactorySimple.createContributor("com.talnoro.a3"), false, "plugin.xml", null, token);
        }
        // Here the provider carries its path set inside the contribution, with no base attribute
        // and the jar's folder as its location.
        String provider = "<plugin><extension point=\"com.talnoro.a3.libraryManagerProviders\"><provider id=\"example.library\">"
            + "<pathSet id=\"bundled\" displayName=\"Bundled\"><pathElement name=\"example.jar\" location=\"" + dir + "\"/></pathSet>"
            + "</provider></extension></plugin>";
        registry.addContribution(new ByteArrayInputStream(provider.getBytes(StandardCharsets.UTF_8)),
            ContributorFactorySimple.createContributor("example.provider"), false, "provider", null, token);
        // The path set is built straight from the first provider element's first pathSet child,
        // not from a settings file.
        PathSet bundled = new PathSet(registry.getConfigurationElementsFor("com.talnoro.a3.libraryManagerProviders")[0].getChildren("pathSet")[0], false);
        // With no base, the full path is the location followed by the element name, which is the
        // jar written above, so the set reports itself present.
        assertEquals(jar.getPath(), bundled.getPathElements().get(0).getFullPath());
        assertTrue(bundled.isPresent());
    }

    /** Runs the answer on the next dialog shown (a modal dialog blocks the click that opens it). */
    private static void answerNextDialog(Consumer<JDialog> answer) {
        // The timer fires every 50 ms on the event thread, which keeps dispatching while a modal
        // dialog is open. It stops itself before answering the first showing JDialog, so each call
        // answers one dialog.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    timer.stop();
                    answer.accept((JDialog) w);
                    return;
                }
            }
        });
        timer.start();
    }

    /**
     * Returns the first button in the tree whose text is exactly this label; get() throws
     * NoSuchElementException when none matches.
     */
    private static AbstractButton button(Container c, String text) {
        return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /**
     * Writes the text as UTF-8, creating the file or replacing its contents.
     */
    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
