package com.talnoro.a3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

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
 * for the library's host plug-in whose class path points at that jar.
 */
class ActivatorIT {

    @TempDir
    Path dir;

    @Test
    void startInstallsAFragmentForAConfiguredLibrary() throws Exception {
        File build = new File(System.getProperty("buildDir", "target"));
        File jars = Files.createDirectories(dir.resolve("jars")).toFile();
        File jar = new File(jars, "example.jar");
        new JarOutputStream(new FileOutputStream(jar), new Manifest()).close();
        File provider = providerBundle();
        File install = Files.createDirectories(dir.resolve("install")).toFile();
        Files.write(new File(install, "librarysettings.xml").toPath(), settings(jars).getBytes(StandardCharsets.UTF_8));

        List<String> bundles = new ArrayList<String>();
        File[] hosts = new File(build, "equinox/plugins").listFiles();
        for (File host : hosts) {
            if (!host.getName().startsWith("org.eclipse.osgi-")) {
                bundles.add("reference:file:" + host.getAbsolutePath() + "@2:start");
            }
        }
        File[] own = build.listFiles((d, n) -> n.startsWith("com.talnoro.a3-") && n.endsWith(".jar"));
        bundles.add("reference:file:" + own[0].getAbsolutePath() + "@4:start");
        bundles.add("reference:file:" + provider.getAbsolutePath() + "@4");

        Map<String, String> props = new HashMap<String, String>();
        props.put("osgi.configuration.area", dir.resolve("configuration").toString());
        props.put("osgi.instance.area", dir.resolve("instance").toString());
        props.put("osgi.bundles", String.join(",", bundles));
        props.put("osgi.bundles.defaultStartLevel", "4");
        props.put("osgi.noShutdown", "true");
        props.put("eclipse.ignoreApp", "true");
        props.put("org.osgi.framework.bootdelegation", "*");
        props.put("osgi.parentClassloader", "ext");
        System.setProperty("ghc.install.dir", install.getAbsolutePath());
        EclipseStarter.setInitialProperties(props);
        BundleContext context = EclipseStarter.startup(new String[0], null);
        try {
            Bundle fragment = null;
            for (Bundle b : context.getBundles()) {
                if (b.getSymbolicName() != null && b.getSymbolicName().startsWith("example.provider.example.library.fragment.")) {
                    fragment = b;
                }
            }
            assertNotNull(fragment, "no fragment installed");
            assertEquals("example.provider", fragment.getHeaders().get("Fragment-Host"));
            assertEquals("external:" + jar.getAbsolutePath(), fragment.getHeaders().get("Bundle-ClassPath"));
        } finally {
            EclipseStarter.shutdown();
            System.clearProperty("ghc.install.dir");
        }
    }

    /** A bundle contributing one library, whose host plug-in is the bundle itself. */
    private File providerBundle() throws IOException {
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.putValue("Manifest-Version", "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", "example.provider;singleton:=true");
        a.putValue("Bundle-Version", "1.0.0");
        a.putValue("Require-Bundle", "com.talnoro.a3");
        File file = dir.resolve("example.provider.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), mf)) {
            out.putNextEntry(new JarEntry("plugin.xml"));
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<plugin>\n"
                + " <extension point=\"com.talnoro.a3.libraryManagerProviders\">\n"
                + "  <provider id=\"example.library\" displayName=\"Example library\" jarsRootDirectoryName=\"example\""
                + " host_plugins=\"example.provider\" operatingSystem=\"linux,win32,macosx\"/>\n"
                + " </extension>\n</plugin>\n").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String settings(File jars) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<libraryconfig>\n"
            + " <provider id=\"example.library\" selectedPathSets=\"mine\">\n"
            + "  <pathSet id=\"mine\" displayName=\"Mine\" base=\"\" userDefined=\"true\">\n"
            + "   <pathElement name=\"example.jar\" location=\"" + jars.getAbsolutePath() + "\"/>\n"
            + "  </pathSet>\n"
            + " </provider>\n"
            + "</libraryconfig>\n";
    }
}
