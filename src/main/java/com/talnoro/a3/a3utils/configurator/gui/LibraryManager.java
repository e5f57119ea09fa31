/*
 * The Library Manager: the concrete Configurator window, with all application properties shown,
 * and its start. It edits the library settings file (librarysettings.xml) that the plug-in reads
 * when it starts.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.LibraryConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public class LibraryManager extends Configurator {

    private static final long serialVersionUID = 1L;

    private static final String BUNDLE_NAME = "com.talnoro.a3"; //$NON-NLS-1$

    private static final String ICON_PATH = "com/talnoro/a3/a3GUI/images/classfile.gif"; //$NON-NLS-1$

    /**
     * @param settingsFilename the settings file to edit, or null for librarysettings.xml in the
     *            install folder
     */
    public LibraryManager(String settingsFilename) {
        super(getBundleVersion(), ICON_PATH, true, settingsFilename);
    }

    @Override
    public AppPropertiesPanel getAppPropertiesPanel(LibraryConfig libraryConfig) {
        return new AppPropertiesPanel(libraryConfig.getApplicationConfig()) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean hideTesterComponents() {
                return false;
            }
        };
    }

    /**
     * The Bundle-Version of the plug-in com.talnoro.a3, read from its manifest on the class path,
     * or "" when it is not found.
     */
    static String getBundleVersion() {
        try {
            for (URL url : Collections.list(LibraryManager.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) { //$NON-NLS-1$
                Attributes headers = readManifest(url);
                if (BUNDLE_NAME.equals(getSymbolicName(headers))) {
                    return headers.getValue("Bundle-Version"); //$NON-NLS-1$
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Outside a running platform, makes the extension registry from the plugin.xml files on the
     * class path, each contributed by the bundle whose manifest lies beside it, so that the
     * libraries that plug-ins contribute are found.
     */
    static void createRegistryFromClassPath() throws IOException, CoreException {
        if (RegistryFactory.getRegistry() != null) {
            return;
        }
        Object token = new Object();
        final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        for (URL url : Collections.list(LibraryManager.class.getClassLoader().getResources("plugin.xml"))) { //$NON-NLS-1$
            String name = getSymbolicName(readManifest(new URL(url, "META-INF/MANIFEST.MF"))); //$NON-NLS-1$
            try (InputStream in = url.openStream()) {
                registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, url.toString(), null, token);
            }
        }
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
    }

    private static Attributes readManifest(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new Manifest(in).getMainAttributes();
        }
    }

    private static String getSymbolicName(Attributes headers) {
        String name = headers.getValue("Bundle-SymbolicName"); //$NON-NLS-1$
        return name == null ? null : name.split(";")[0].trim(); //$NON-NLS-1$
    }

    /**
     * Opens the Library Manager.
     * @param args optionally the path of the settings file to edit
     */
    public static void main(final String[] args) throws IOException, CoreException {
        createRegistryFromClassPath();
        SwingUtilities.invokeLater(() -> new LibraryManager(args.length > 0 ? args[0] : null).setVisible(true));
    }
}
