/*
 * Builds an OSGi fragment for each host plug-in of each configured library when the plug-in
 * starts, so the host can load that library's external jars. Each fragment holds nothing but a
 * generated manifest whose Bundle-ClassPath lists those jars. start calls
 * loadLibraryDefinititions, which takes each library's class path from its selected path sets, a
 * user libraries directory or the pre-installed libraries directory. It keeps existing fragments
 * whose class path is unchanged, installs new ones and resolves them together. Outdated fragments
 * are only recorded in fragmentsToRemove, a map filled during start and read by stop, which
 * uninstalls them by Bundle-Name.
 */
package com.talnoro.a3;

import com.talnoro.a3.a3utils.configurator.HostPluginMap;
import com.talnoro.a3.a3utils.configurator.LibraryConfig;
import com.talnoro.a3.a3utils.configurator.PathElement;
import com.talnoro.a3.a3utils.configurator.PathElementValidator;
import com.talnoro.a3.a3utils.configurator.PathElementValidators;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.a3utils.configurator.UserLibsHelper;
import com.talnoro.a3.proxyextension.GHProxySelector;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

/**
 * The activator class controls the plug-in life cycle.
 *
 */
public class Activator extends Plugin {

    private static final Logger  log = LoggerFactory.getLogger(Activator.class.getName());

    /** The plug-in ID. */
    public static final String   PLUGIN_ID = "com.talnoro.a3";          //$NON-NLS-1$

    /** A reference to the environment object provided upon start-up. */
    private static Activator     plugin;

    /** Flag indicating whether the plug-in has been initialised. */
    private boolean              initialised;

    /** Map from the host plug-in to the list of fragments to remove*/
    private final Map<String, Collection<String>> fragmentsToRemove = new HashMap<String, Collection<String>>();

    /**
     * The constructor.
     */
    public Activator() {
        // initialised starts false and start sets it once, so a second start call on the same
        // instance does not load the definitions again.
        this.initialised = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // plugin is assigned before the guard, so getDefault returns this instance even when start
        // is called again.
        plugin = this;
        if (this.initialised) {
            return;
        }
        // The flag is set before loading, so a load that fails is not retried by a later start on
        // the same instance.
        this.initialised = true;

        try {
            log.log(Level.INFO, "Loading library definitions");
            loadLibraryDefinititions(context);
        }
        catch (final Exception e) {
            log.log(Level.ERROR, e, "Caught exception loading library definitions");
            // Rethrowing makes start itself fail, and GHProxySelector.install on the next line is
            // then not reached.
            throw e;
        }
        GHProxySelector.install();
    }

    private void loadLibraryDefinititions(BundleContext context) {
        final LibraryConfig config = new LibraryConfig(null);
        final ServiceReference packageAdminRef = context.getServiceReference(PackageAdmin.class.getName());
        // A null user libraries directory means the configured path sets supply the class path.
        // Otherwise jars are discovered under this directory and the path sets are ignored.
        final String userLibsDir = UserLibsHelper.getUserLibsDir();
        final String pluginPreInstalledLibsDir = InstallLocation.getLibsDirectory().getAbsolutePath();
        try {
            // The service obtained here is released in the finally block, whatever happens in the
            // loop.
            final PackageAdmin packageAdmin = (PackageAdmin) context.getService(packageAdminRef);
            final Set<Bundle> newBundles = new HashSet<Bundle>();
            PathElementValidator validator = new PathElementValidators.Search();
            for (final com.talnoro.a3.a3utils.configurator.Plugin plugin : config.getPlugins()) {
                String[] hostPlugins = plugin.getHostPlugins();
                // A library with no host plug-in gets no fragment and is not added to
                // HostPluginMap.
                if (hostPlugins.length == 0) {
                    continue;
                }
                final StringBuffer bundleClassPath = new StringBuffer();
                if (userLibsDir == null) {
                    for (PathSet pathSet : plugin.getSelectedPathSets()) {
                        appendPathSetToClassPath(pathSet, bundleClassPath, plugin, validator);
                    }
                }
                else {
                    String jarsRootName = plugin.getJarsRootDirectoryName();
                    if (jarsRootName != null && userLibsDir != null) {
                        appendDisoveredJarsToClassPath(userLibsDir, jarsRootName, bundleClassPath, true);
                    }
                }
                // This is the fallback when the chosen source added nothing, for example when
                // there is no valid path set or no user sub-directory. It looks for the same
                // jars-root directory under the pre-installed libraries directory.
                if (bundleClassPath.length() == 0) {
                    String jarsRootName = plugin.getJarsRootDirectoryName();
                    if (jarsRootName != null) {
                        appendDisoveredJarsToClassPath(pluginPreInstalledLibsDir, jarsRootName, bundleClassPath, false);
                        if (bundleClassPath.length() != 0) {
                            log.log(Level.INFO, "Used pre-installed libraries for " + plugin.getId());
                        }
                    }
                }
                // This stays null when no source gave any jar. In that case every existing
                // fragment for each host is marked for removal and no new one is installed.
                String bundleClassPathString = null;
                if (bundleClassPath.length() > 0) {
                    bundleClassPathString = bundleClassPath.toString();
                }
                // One manifest serves all host plug-ins of this library. Bundle-Name,
                // Bundle-SymbolicName and Fragment-Host are overwritten in the host loop before
                // each jar is written.
                final Manifest mf = new Manifest();
                final Attributes attrs = mf.getMainAttributes();
                attrs.putValue("Manifest-Version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
                attrs.putValue("Bundle-ManifestVersion", "2"); //$NON-NLS-1$ //$NON-NLS-2$
                // All fragments created for this library during this start share this value, so
                // their version and names differ from fragments installed at an earlier start. For
                // example, host h, library id x and value 12345 give Bundle-Name
                // h.x.fragment.12345 and Bundle-Version 1.0.0.12345.
                long classPathVariant = System.currentTimeMillis(); // provides a unique version and name
				attrs.putValue("Bundle-Version", "1.0.0." + classPathVariant); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                attrs.putValue("Bundle-Vendor", "IBM"); //$NON-NLS-1$ //$NON-NLS-2$
                attrs.putValue("Bundle-RequiredExecutionEnvironment", "JavaSE-1.8"); //$NON-NLS-1$ //$NON-NLS-2$
                attrs.putValue("Bundle-ClassPath", bundleClassPathString); //$NON-NLS-1$

                String id = plugin.getId();
                for (String hostPlugin : plugin.getHostPlugins()) {
                    HostPluginMap hostPluginMap = HostPluginMap.getInstance();
                    hostPluginMap.addMapping(hostPlugin, plugin);
                    // This prefix, without the variant, matches fragments of this host and library
                    // from any earlier start. It is used below to find older fragments.
                    String basePluginName = hostPlugin + "." + id + ".fragment."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    String pluginName = basePluginName + classPathVariant;
                    attrs.putValue("Bundle-Name", pluginName); //$NON-NLS-1$
                    attrs.putValue("Bundle-SymbolicName", pluginName); //$NON-NLS-1$
                    attrs.putValue("Fragment-Host", hostPlugin); //$NON-NLS-1$
                    final List<Bundle> foundBundles = new ArrayList<Bundle>();
                    // A null version range asks PackageAdmin for every installed version of the
                    // host; a null result means none is installed.
                    final Bundle[] bundles = packageAdmin.getBundles(hostPlugin, null);
                    if (bundles != null) {
                        for (final Bundle bundle : bundles) {
                            final Bundle[] fragments = packageAdmin.getFragments(bundle);
                            if (fragments != null) {
                                for (final Bundle fragment : fragments) {
                                    final Dictionary<?, ?> dictionary = fragment.getHeaders();
                                    final String bundleName = (String) dictionary.get("Bundle-Name"); //$NON-NLS-1$
                                    // A fragment without a Bundle-Name header is not one of ours
                                    // and is skipped.
                                    if (bundleName != null && bundleName.startsWith(basePluginName)) {
                                        foundBundles.add(fragment);
                                    }
                                }
                            }
                        }
                    }
                    // With no class path, the found fragments are only recorded; they stay
                    // installed until stop uninstalls them.
                    if (bundleClassPathString == null) {
                        // no class path found so remove any existing fragments for that host
                        prepareToRemove(hostPlugin, foundBundles);
                    } else {
                        log.log(Level.DEBUG, "Using classpath for " + hostPlugin + " of " + bundleClassPathString);
                        boolean createNewFragment = true;
                        // A new fragment is needed when none exists or when any existing one has a
                        // Bundle-ClassPath different from the new string. If all of them match
                        // exactly, they are kept and nothing is installed.
                        if (!foundBundles.isEmpty()) {
                            createNewFragment = false;
                            for (final Bundle bundle : foundBundles) {
                                final Dictionary<?, ?> dictionary = bundle.getHeaders();
                                final String oldClassPath = (String) dictionary.get("Bundle-ClassPath"); //$NON-NLS-1$
                                if (!bundleClassPathString.equals(oldClassPath)) {
                                    createNewFragment = true;
                                    break;
                                }
                            }
                            // Once one fragment differs, every found fragment is marked for
                            // removal at stop, including those that match.
                            if (createNewFragment) {
                                // class path changed so remove all old versions
                                prepareToRemove(hostPlugin, foundBundles);
                            }
                        }
                        if (createNewFragment) {
                            // No existing fragment classpath matches
                            final ByteArrayOutputStream out = new ByteArrayOutputStream();
                            JarOutputStream jos = null;
                            try {
                                // The jar contains only the manifest. Closing the stream finishes
                                // the archive in out before its bytes are read below.
                                jos = new JarOutputStream(out, mf);
                                jos.close();
                            } catch (IOException e) {
                                log.log(Level.ERROR, e, "Caught exception writing bundle fragment");
                                // continue skips installation for this host only and moves on to
                                // the library's next host plug-in.
                                continue;
                            }
                            byte[] data = out.toByteArray();
                            final ByteArrayInputStream in = new ByteArrayInputStream(data);
                            Bundle newBundle = null;
                            try {
                                // The fragment name also serves as the bundle location. A failed
                                // install is logged and the remaining hosts are still processed.
                                newBundle = context.installBundle(pluginName, in);
                                newBundles.add(newBundle);
                            } catch (BundleException e) {
                                log.log(Level.ERROR, e, "Caught exception installing bundle fragment");
                            }
                        }
                    }
                }
            }
            // Explicitly resolve the new bundles
            if (!newBundles.isEmpty()) {
                log.log(Level.INFO, "Adding " + newBundles.size() + " new bundle fragments");
                final Bundle[] asBundles = newBundles.toArray(new Bundle[newBundles.size()]);
                // All fragments installed in this pass are handed to PackageAdmin in one resolve
                // call.
                packageAdmin.resolveBundles(asBundles);
            }
        } finally {
            // The PackageAdmin reference is released even when the loop throws.
            context.ungetService(packageAdminRef);
        }
    }

    private void prepareToRemove(String hostPlugin, List<Bundle> foundBundles) {
        // An empty list leaves the map untouched, so no empty entry reaches stop.
        if (foundBundles.isEmpty()) {
            return;
        }
        // Names are collected per host in a set, so several libraries that share a host merge into
        // one entry without duplicates.
        Collection<String> bundlesToRemove = fragmentsToRemove.get(hostPlugin);
        if (bundlesToRemove == null) {
            bundlesToRemove = new HashSet<String>();
            fragmentsToRemove.put(hostPlugin, bundlesToRemove);
        }
        for (final Bundle foundBundle : foundBundles) {
            final Dictionary<?, ?> dictionary = foundBundle.getHeaders();
            final String bundleName = (String) dictionary.get("Bundle-Name"); //$NON-NLS-1$
            // The name is never null here, because found fragments were filtered on a Bundle-Name
            // that starts with the base name.
            bundlesToRemove.add(bundleName);
        }
    }

    /**
     * Append the path set to a plug-in.
     * @param pathSet The path set.
     * @param bundleClassPath The bundle class path.
     * @param plugin The plug-in.
     */
    private void appendPathSetToClassPath(PathSet pathSet, StringBuffer bundleClassPath, com.talnoro.a3.a3utils.configurator.Plugin plugin, PathElementValidator validator) {
        // An invalid path set adds nothing, and entries already in bundleClassPath are left as
        // they are.
        if (!isValidPathSet(pathSet, plugin, validator)) {
            return;
        }

        final List<PathElement> pathElements = pathSet.getPathElements();
        for (final PathElement pathElement : pathElements) {
            // Entries are separated by ", ", which is why a path containing a comma is quoted
            // below.
            if (bundleClassPath.length() != 0) {
                bundleClassPath.append(", "); //$NON-NLS-1$
            }
            // Backslashes become forward slashes. For example, C:\libs\a,b.jar contains a comma
            // and is appended as "external:C:/libs/a,b.jar", including the quotes.
            String fullPath = pathElement.getFullPath().replace('\\', '/');
            boolean quote = fullPath.indexOf(',') >= 0;
            if (quote) {
                bundleClassPath.append("\""); //$NON-NLS-1$
            }
            bundleClassPath.append("external:"); //$NON-NLS-1$
            bundleClassPath.append(fullPath);
            if (quote) {
                bundleClassPath.append("\""); //$NON-NLS-1$
            }
        }
    }

    /**
     * Return true if the path set is valid.
     *
     * @param pathSet The path set.
     * @param plugin The plug-in.
     * @return true if the path set is valid and false otherwise.
     */
    private boolean isValidPathSet(PathSet pathSet, com.talnoro.a3.a3utils.configurator.Plugin plugin, PathElementValidator validator) {
        // A path set is rejected when it is null, holds only a comment, or fails the shared
        // validator; only one that passes all three checks counts.
        if (pathSet == null) {
            return false;
        }
        if (pathSet.isCommentOnly()) {
            return false;
        }
        if (!pathSet.isValid(validator)) {
            return false;
        }
        return true;
    }

    private void appendDisoveredJarsToClassPath(String packageDir, String jarsRootName, StringBuffer bundleClassPath, boolean userLibs) {
        // The searched root is the jars-root name under the given directory, joined with the
        // platform separator.
        final String pluginName = packageDir+ File.separator + jarsRootName;
        try {

            File bd = new File(pluginName);
            // A missing directory adds no entries. Only a missing user-library directory is
            // logged, and only at debug level.
            if (!bd.exists()) {
                if (userLibs) {
                    log.log(Level.DEBUG, "User library sub-directory " + jarsRootName + " does not exist.");
                }
                return;
            }
            final Path root = Paths.get(pluginName);
            // walkFileTree visits files at every depth below the root; directories themselves add
            // nothing.
            Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    String fullPath = file.toString().replace('\\', '/');
                    // The suffix test is case-sensitive, so a file ending in .JAR is not added.
                    if (fullPath.endsWith(".jar")) {
                        // Entries use the same separator, quoting and external: prefix as
                        // appendPathSetToClassPath. The class path comparison in
                        // loadLibraryDefinititions compares these strings exactly.
                        if (bundleClassPath.length() != 0) {
                            bundleClassPath.append(", "); //$NON-NLS-1$
                        }
                        boolean quote = fullPath.indexOf(',') >= 0;
                        if (quote) {
                            bundleClassPath.append("\""); //$NON-NLS-1$
                        }
                        bundleClassPath.append("external:"); //$NON-NLS-1$
                        bundleClassPath.append(fullPath);
                        if (quote) {
                            bundleClassPath.append("\""); //$NON-NLS-1$
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }
            });

        } catch (final IOException e) {
            // When the walk fails partway, entries already appended remain in bundleClassPath and
            // are used.
            log.log(Level.ERROR, e, "Caught exception processing " + (userLibs ? "userlibs" : "libs") +
                                    " jars: " + e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // getDefault returns null from this point on.
        plugin = null;
        super.stop(context);

        try {
            // Only fragments recorded by prepareToRemove during start are uninstalled. When
            // nothing was recorded, PackageAdmin is not looked up.
            if (!fragmentsToRemove.isEmpty()) {
                log.log(Level.INFO, "Removing stale library manager definitions");
                removeLibraryManagerDefinititions(context);
            }
        }
        catch (final Exception e) {
            log.log(Level.ERROR, e, "Caught exception loading library manager definitions");
            throw e;
        }
    }

    private void removeLibraryManagerDefinititions(BundleContext context) {
        final ServiceReference packageAdminRef = context.getServiceReference(PackageAdmin.class.getName());
        try {
            final PackageAdmin packageAdmin = (PackageAdmin) context.getService(packageAdminRef);
            for (final Map.Entry<String, Collection<String>> entry : fragmentsToRemove.entrySet()) {
                String hostPlugin = entry.getKey();
                Collection<String> fragments = entry.getValue();
                // Fragments are looked up again through the current host bundles instead of
                // reusing Bundle objects found during start.
                final Bundle[] bundles = packageAdmin.getBundles(hostPlugin, null);
                if (bundles != null) {
                    for (final Bundle bundle : bundles) {
                        final Bundle[] fragmentBundles = packageAdmin.getFragments(bundle);
                        if (fragmentBundles != null) {
                            for (final Bundle fragment : fragmentBundles) {
                                final Dictionary<?, ?> dictionary = fragment.getHeaders();
                                final String bundleName = (String) dictionary.get("Bundle-Name"); //$NON-NLS-1$
                                // A fragment is matched by its Bundle-Name against the names
                                // recorded for that host.
                                if (fragments.contains(bundleName)) {
                                    try {
                                        fragment.uninstall();
                                    } catch (BundleException e) {
                                        // A failed uninstall is logged, and the remaining
                                        // fragments are still processed.
                                        log.log(Level.ERROR, e, "Failed to uninstall stale fragment");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The map is cleared only after every host has been processed, so a later stop finds
            // nothing to remove.
            fragmentsToRemove.clear();
        } finally {
            context.ungetService(packageAdminRef);
        }
    }

    /**
     * Returns the shared Activator instance.
     *
     * @return The instance of this class for this plug-in within the Eclipse environment.
     */
    public static Activator getDefault() {
        // This is null before start has run and after stop.
        return plugin;
    }
}
