/*
 * Runs Equinox through EclipseStarter three times on one configuration area. Each run has the
 * packaged bundle started, a generated provider bundle installed but not started, and a
 * librarysettings.xml in a temporary install directory. The ghc.install.dir property must be set
 * and the settings file written before each start. Fragments are found by a symbolic-name prefix
 * and checked through their Fragment-Host and Bundle-ClassPath headers. Because the configuration
 * area is reused, a fragment installed in one run is still there in the next, which lets the
 * second start see both the old and the new fragment.
 */
package com.talnoro.a3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the packaged bundle in Equinox, as its host does, with a library provider bundle and a
 * library settings file that selects a path set holding one jar: the Activator installs a fragment
 * for the library's host plug-in whose class path points at that jar. After the settings change, the
 * next start adds a fragment for the new class path and its stop uninstalls the old one.
 */
class ActivatorIT {

    @TempDir
    Path dir;

    @Test
    void startInstallsAFragmentForAConfiguredLibraryAndStopRemovesStaleOnes() throws Exception {
        // The buildDir system property names the build output; without it, "target" is taken
        // relative to the working directory.
        File build = new File(System.getProperty("buildDir", "target"));
        File jars = Files.createDirectories(dir.resolve("jars")).toFile();
        File jar = new File(jars, "example.jar");
        // A jar holding only a manifest is enough to stand as a class path entry.
        new JarOutputStream(new FileOutputStream(jar), new Manifest()).close();
        File provider = providerBundle();
        File install = Files.createDirectories(dir.resolve("install")).toFile();
        Files.write(new File(install, "librarysettings.xml").toPath(), settings(jar).getBytes(StandardCharsets.UTF_8));

        List<String> bundles = new ArrayList<String>();
        File[] hosts = new File(build, "equinox/plugins").listFiles();
        for (File host : hosts) {
            // The framework jar itself is run by EclipseStarter, so it must not also be listed as
            // a bundle.
            if (!host.getName().startsWith("org.eclipse.osgi-")) {
                bundles.add("reference:file:" + host.getAbsolutePath() + "@2:start");
            }
        }
        File[] own = build.listFiles((d, n) -> n.startsWith("com.talnoro.a3-") && n.endsWith(".jar"));
        // Start level 4 with start, so the bundle's Activator runs during startup.
        bundles.add("reference:file:" + own[0].getAbsolutePath() + "@4:start");
        // Installed but not started; it only has to be resolvable for its library to be found.
        bundles.add("reference:file:" + provider.getAbsolutePath() + "@4");

        System.setProperty("ghc.install.dir", install.getAbsolutePath());
        try {
            BundleContext context = start(bundles);
            List<Bundle> fragments = fragments(context);
            assertEquals(1, fragments.size(), "fragments installed");
            assertEquals("example.provider", fragments.get(0).getHeaders().get("Fragment-Host"));
            // The class path entry is the jar's absolute path behind an "external:" prefix.
            assertEquals("external:" + jar.getAbsolutePath(), fragments.get(0).getHeaders().get("Bundle-ClassPath"));
            // the bundle carries the JDBC drivers that its driver templates name
            Bundle a3 = null;
            for (Bundle b : context.getBundles()) {
                if (Activator.PLUGIN_ID.equals(b.getSymbolicName())) {
                    a3 = b;
                }
            }
            for (String driver : new String[] {"com.mysql.cj.jdbc.Driver", "org.postgresql.Driver", "org.apache.derby.jdbc.ClientDriver"}) {
                // Loading each driver through the bundle's class loader shows the drivers are on
                // that bundle's class path.
                assertEquals(driver, a3.loadClass(driver).getName());
            }
            EclipseStarter.shutdown();

            // another jar in the path set: the next start adds a fragment with the new class path,
            // and its stop uninstalls the old one
            File second = new File(jars, "second.jar");
            new JarOutputStream(new FileOutputStream(second), new Manifest()).close();
            Files.write(new File(install, "librarysettings.xml").toPath(), settings(jar, second).getBytes(StandardCharsets.UTF_8));
            // Two fragments at this point: the one from the first run plus a new one for the
            // two-jar class path.
            assertEquals(2, fragments(start(bundles)).size());
            EclipseStarter.shutdown();
            fragments = fragments(start(bundles));
            // The shutdown before this start stopped the bundle, and that stop removed the stale
            // one-jar fragment.
            assertEquals(1, fragments.size(), "fragments left after the stop");
            // The entries are joined by ", " in the order the settings file lists the jars.
            assertEquals("external:" + jar.getAbsolutePath() + ", external:" + second.getAbsolutePath(),
                fragments.get(0).getHeaders().get("Bundle-ClassPath"));
        } finally {
            // Runs even after a failed assertion, so the framework and the property do not carry
            // over into other tests.
            EclipseStarter.shutdown();
            System.clearProperty("ghc.install.dir");
        }
    }

    /** Starts Equinox on the same configuration area each time, as the start script does. */
    private BundleContext start(List<String> bundles) throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        // Reusing this area across starts keeps bundles installed in earlier runs.
        props.put("osgi.configuration.area", dir.resolve("configuration").toString());
        props.put("osgi.instance.area", dir.resolve("instance").toString());
        props.put("osgi.bundles", String.join(",", bundles));
        props.put("osgi.bundles.defaultStartLevel", "4");
        // Lets startup return a context without launching an application.
        props.put("eclipse.ignoreApp", "true");
        props.put("org.osgi.framework.bootdelegation", "*");
        props.put("osgi.parentClassloader", "ext");
        // Must come before startup, which reads these properties.
        EclipseStarter.setInitialProperties(props);
        return EclipseStarter.startup(new String[0], null);
    }

    private static List<Bundle> fragments(BundleContext context) {
        List<Bundle> fragments = new ArrayList<Bundle>();
        for (Bundle b : context.getBundles()) {
            // The prefix joins the host plug-in name and the provider id that plugin.xml declares.
            if (b.getSymbolicName() != null && b.getSymbolicName().startsWith("example.provider.example.library.fragment.")) {
                fragments.add(b);
            }
        }
        return fragments;
    }

    /** A bundle contributing one library, whose host plug-in is the bundle itself. */
    private File providerBundle() throws IOException {
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.putValue("Manifest-Version", "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", "example.provider;singleton:=true");
        a.putValue("Bundle-Version", "1.0.0");
        // The requirement means the provider resolves only when the a3 bundle is present.
        a.putValue("Require-Bundle", "com.talnoro.a3");
        File file = dir.resolve("example.provider.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), mf)) {
            out.putNextEntry(new JarEntry("plugin.xml"));
            // host_plugins names this same bundle, which is why the fragment's Fragment-Host is
            // example.provider.
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<plugin>\n"
                + " <extension point=\"com.talnoro.a3.libraryManagerProviders\">\n"
                + "  <provider id=\"example.library\" displayName=\"Example library\" jarsRootDirectoryName=\"example\""
                + " host_plugins=\"example.provider\" operatingSystem=\"linux,win32,macosx\"/>\n"
                + " </extension>\n</plugin>\n").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String settings(File... jars) {
        StringBuilder elements = new StringBuilder();
        for (File jar : jars) {
            // Each jar becomes a pathElement holding its file name and its parent directory.
            elements.append("   <pathElement name=\"" + jar.getName() + "\" location=\"" + jar.getParent() + "\"/>\n");
        }
        // selectedPathSets names the one pathSet id, so this set's jars make up the fragment's
        // class path.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<libraryconfig>\n"
            + " <provider id=\"example.library\" selectedPathSets=\"mine\">\n"
            + "  <pathSet id=\"mine\" displayName=\"Mine\" base=\"\" userDefined=\"true\">\n"
            + elements
            + "  </pathSet>\n"
            + " </provider>\n"
            + "</libraryconfig>\n";
    }
}
