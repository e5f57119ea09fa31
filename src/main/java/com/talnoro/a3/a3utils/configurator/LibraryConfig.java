/*
 * Holds the Plugin objects built from the registry's provider adapters, plus an ApplicationConfig,
 * and reconciles both with a saved XML settings file. The constructor takes the first non-empty
 * settings file from a fixed search order, loads the application properties, rebuilds the plugins
 * and then lays the saved path-set selections and element locations over them.
 * refreshSupportedJARStructure writes the current state to an XML snapshot before rebuilding the
 * plugins and reads it back afterwards, so locations survive a rebuild. save writes the same XML
 * to both the primary and profile locations. Listeners receive structural events after each
 * refresh, and configuration events from plugin elements and application config changes.
 */
package com.talnoro.a3.a3utils.configurator;

import static com.talnoro.a3.a3utils.configurator.LibraryConfigAttributeConstants.*;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.licence.ContainerUtils;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Class used by the <code>Configurator</code> to maintain the state
 * and configuration of all available resources such as paths for
 * JAR files, JAR file grouping and external library requirements.
 *
 * The available plugins are obtained from the {@link LibraryManagerProviderRegistry},
 * and the user's settings are merged in from the library settings file.
 */

public class LibraryConfig implements ConfigurableElementListener {
    private static final Logger log = LoggerFactory.getLogger(LibraryConfig.class.getName());

    public static final String USER_HOME = System.getProperty("user.home");
    public static final String BINARY_LOADER_CONFIG = "librarysettings.xml";

    /**
     * IDs that are known to have no registered plugin; readPluginXMLConfig logs no error for saved
     * entries with these IDs.
     */
    private static Set<String> NO_LONGER_SUPPORTED_IDS = new HashSet<>(Arrays.asList(
            "com.talnoro.tdm.ghtester",
            "com.talnoro.ibmctg"));

    private final List<Plugin> plugins = new ArrayList<>();

    private final ApplicationConfig applicationConfig = new ApplicationConfig();

    private final List<LibraryConfigListener> listeners = new ArrayList<>();

    /**
     * Becomes false only when the constructor finds no settings file, and
     * enableDefaultPluginPathSets applies defaults only in that case.
     */
    private boolean settingsFileLoadedCorrectly = true;

    private String settingsFilename;
    /**
     * True only when an explicit settings filename was given; save then prints its errors to
     * stderr instead of showing a dialog.
     */
    private boolean headless = false;

    /**
     * Creates a configuration which uses extension configuration resources initially.
     * @param settingsFilename an optional filename to be used as the location of the machine-specific settings (or null to use the default settings location)
     */
    public LibraryConfig(final String settingsFilename) {
        // A blank or null argument falls back to librarysettings.xml under the install location.
        // For example, " /tmp/s.xml " is trimmed to "/tmp/s.xml" and turns on headless mode.
        if (!StringUtils.isBlankOrNull(settingsFilename)) {
            this.settingsFilename = settingsFilename.trim();
            headless = true;
        } else {
            this.settingsFilename = new File(InstallLocation.getInstallLocationFile(), BINARY_LOADER_CONFIG).getPath();
        }

        // Every property change on the application config is passed on to library listeners as a
        // configuration change.
        applicationConfig.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireConfigurationChanged();
            }
        });

        // When isDockerRunTests reports true, no settings file is read and only the plugin
        // structure below is built.
        if (!ContainerUtils.isDockerRunTests()) {
            SimpleXMLConfig loaderConfig = new SimpleXMLConfig();

            try {
                String configLocation = getBinaryLoaderConfigLocation();
                String userConfigLocation = getProfileConfigLocation();
                String OLD_USER_CONFIG_LOCATION = USER_HOME + File.separator + ".ghTester5" + File.separator + BINARY_LOADER_CONFIG;
                File loaderConfigFile = new File(configLocation);
                File userLoaderConfigFile = new File(userConfigLocation);
                File oldUserLoaderConfigFile = new File(OLD_USER_CONFIG_LOCATION);
                File oldLoaderConfigFile = new File(BINARY_LOADER_CONFIG);
                //the preferred configuration file.
                if (isPresent(loaderConfigFile)) {
                    log.log(Level.INFO, "Loading config from: " + configLocation);
                    loaderConfig.loadFromFile(configLocation);

                } else if (isPresent(userLoaderConfigFile)) {
                    log.log(Level.INFO, "Loading config from: " + userConfigLocation);
                    loaderConfig.loadFromFile(userConfigLocation);

                } else if (isPresent(oldUserLoaderConfigFile)) {
                    log.log(Level.INFO, "Loading old config from: " + OLD_USER_CONFIG_LOCATION);
                    loaderConfig.loadFromFile(OLD_USER_CONFIG_LOCATION);

                } else if (isPresent(oldLoaderConfigFile)) {
                    log.log(Level.INFO, "Loading config from: " + BINARY_LOADER_CONFIG);
                    loaderConfig.loadFromFile(BINARY_LOADER_CONFIG);
                } else {
                    log.log(Level.INFO, GHMessages.LibraryConfig_unableFindExistingLibMan);
                    //Must refresh the contents before leaving early here, otherwise nothing will be sync'd.
                    this.refreshSupportedJARStructure();
                    settingsFileLoadedCorrectly = false;
                    for (Plugin plugin : plugins) {
                        plugin.addConfigurableElementListener(this);
                    }
                    return;
                }

                // Properties load first. readXMLConfig runs after the refresh because saved
                // entries are matched against existing plugins, and entries for plugins not yet
                // present would be dropped.
                setPropsConfig(loaderConfig);

                this.refreshSupportedJARStructure();

                this.readXMLConfig(loaderConfig);
            } catch (Exception e) {
                // A failure part-way through keeps whatever had already been applied, and the
                // refresh below still runs.
                log.log(Level.ERROR, e, "Caught exception loading settings", e);
            }
        }

        // This runs on every path except the early return, so the plugins always match the
        // registry. Its own snapshot also carries over the settings that were just read.
        refreshSupportedJARStructure();

        // Listeners are registered only after the last refresh, because each refresh disposes all
        // Plugin objects and replaces them.
        for (Plugin plugin : plugins) {
            plugin.addConfigurableElementListener(this);
        }
    }

    protected String getProfileConfigLocation() {
        return new File(GeneralUtils.getProfilePath(), BINARY_LOADER_CONFIG).getAbsolutePath();
    }

    /**
     * A zero-length file counts as absent, so an empty settings file is skipped during the search.
     */
    private static boolean isPresent(File file) {
        if (file.isFile() && file.length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void elementChanged() {
        fireConfigurationChanged();
    }

    public boolean isSettingsFileLoadedCorrectly() {
        return settingsFileLoadedCorrectly;
    }

    /**
     * Only the immediate parent is created, using mkdir and not mkdirs, so a missing grandparent
     * makes the creation fail. setOwnerGroup is applied only when the folder was actually created.
     */
    public void ensureParentDirectory(final String fileLocation) {
        File file = new File(fileLocation);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            if (folder.mkdir()) {
                FileUtilities.setOwnerGroup(folder.getParentFile(), folder);
            }
        }
    }

    /**
     * Duplicate listeners are ignored, so each registered listener is notified once per event.
     */
    public void addLibraryConfigListener(final LibraryConfigListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLibraryConfigListener(final LibraryConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * Save the configuration of plugins and levels to a configuration
     * location obtained using <code>getBinaryLoaderConfigLocation()</code>
     */
    public void save() {
        // The XML is built once and written to both places. A failure at the primary location does
        // not stop the write to the profile location.
        SimpleXMLConfig config = new SimpleXMLConfig();
        createPluginXMLConfig(config);

        boolean primaryError = false;
        boolean userError = false;

        String primaryLocation = getBinaryLoaderConfigLocation();
        try {
            log.log(Level.INFO, "Saving config to primary location: " + primaryLocation);
            ensureParentDirectory(primaryLocation);
            config.saveToFile(primaryLocation);
        } catch (Exception exception) {
            log.log(Level.ERROR, exception, "Caught exception writing to the primary location");
            primaryError = true;
        }

        String userLocation = getProfileConfigLocation();
        try {
            log.log(Level.INFO, "Saving config to user location: " + userLocation);
            ensureParentDirectory(userLocation);
            config.saveToFile(userLocation);
        } catch (Exception exception) {
            log.log(Level.ERROR, exception, "Caught exception writing to the user location");
            userError = true;
        }

        // A message appears only when a write fails. Each failure case uses its own message text,
        // with both paths passed as arguments.
        if (primaryError && userError) {
            String message = MessageFormat.format(GHMessages.LibraryConfig_unableSaveSettingMsg, primaryLocation, userLocation);
            if (headless) {
                System.err.println(message);
            } else {
                GeneralGUIUtils.showError(message, null);
            }
        } else if (primaryError) {
            String message = MessageFormat.format(GHMessages.LibraryConfig_unableSaveSettingLocationMsg, primaryLocation, userLocation);
            if (headless) {
                System.err.println(message);
            } else {
                GeneralGUIUtils.showError(message, null);
            }
        } else if (userError) {
            String message = MessageFormat.format(GHMessages.LibraryConfig_unableSaveSettingUserLocationMsg, primaryLocation, userLocation);
            if (headless) {
                System.err.println(message);
            } else {
                GeneralGUIUtils.showError(message, null);
            }
        }
    }

    public void enableDefaultPluginPathSets() {
        // Defaults are applied only when no settings file was found at construction, so saved
        // choices are not overwritten.
        if (!settingsFileLoadedCorrectly) {
            forceDefaultPluginPathSets();
        }
    }

    public void forceDefaultPluginPathSets() {
        // Unlike enableDefaultPluginPathSets, this always applies the defaults to every plugin,
        // checking paths with the Search validator.
        final PathElementValidator validator = new PathElementValidators.Search();
        for (Plugin plugin : getPlugins()) {
            plugin.enableDefaultPathSets(validator);
        }
    }

    /**
     * Refreshes the supported JAR structure using the plugins supplied by the
     * {@link LibraryManagerProviderRegistry}.  This triggers a reconsideration of all the plugin
     * information, amending the internal structure to align with the available plugins (the original configurations loaded will still apply)
     */
    public void refreshSupportedJARStructure() {
        //we need to preserve the current path Element configuration so we need to make a backup
        //BEFORE loading the plugins
        SimpleXMLConfig backupCurrent = new SimpleXMLConfig();
        // The snapshot must be taken before loadPlugins, which disposes the current plugins and
        // would lose their locations.
        createPluginXMLConfig(backupCurrent);

        loadPlugins();

        //reload the path Elements whilst honouring the new jar structure
        readXMLConfig(backupCurrent);
        // Listeners hear about the new structure only after the snapshot has been applied again.
        firePluginStructureChanged();
    }

    private void loadPlugins() {
        // Each old plugin is disposed before the list is cleared. One new Plugin then wraps each
        // registry adapter, in registry order.
        for (Plugin plugin : plugins) {
            plugin.dispose();
        }

        plugins.clear();

        for (PluginElementAdapter plugin : LibraryManagerProviderRegistry.getPlugins()) {
            plugins.add(new Plugin(plugin));
        }
    }

    /**
     * Create the plugin and bundle configurations in the given config given the supplied root config.
     * @param root The xml config to attach plugin and bundle information to.
     */
    private void createPluginXMLConfig(Config root) {
        // Clearing lets a Config be reused. The layout is a libraryconfig root holding the
        // application settings and one provider child per plugin, each holding pathSet children
        // that hold pathElement children.
        root.clear();

        root.setName(LOADER_CONFIG_ROOT_TAG);

        applicationConfig.save(root);

        for (Plugin plugin : plugins) {
            Config pluginXMLConfig = createPluginXMLConfig(root, plugin);
            createPathSetXMLConfig(root, plugin, pluginXMLConfig);
            root.addChild(pluginXMLConfig);
        }
    }

    private void createPathSetXMLConfig(Config root, Plugin plugin, Config pluginXMLConfig) {
        for (PathSet pathSet : plugin.getPathSets()) {
            Config pathSetConfig = root.createNew();
            pathSetConfig.setName(PATH_SET_TAG);
            pathSetConfig.set(PATH_SET_ID, pathSet.getId());
            pathSetConfig.set(PATH_SET_BASE, pathSet.getBaseDirectory());
            pathSetConfig.set(PATH_SET_DISPLAY_NAME, pathSet.getDescription());
            // Stored as the text "true" or "false", which readPathSetXMLConfig reads back with
            // getBoolean.
            pathSetConfig.set(PATH_SET_USER_DEFINED, Boolean.toString(pathSet.isUserDefined()));
            createPathElementXMLConfig(pluginXMLConfig, pathSet, pathSetConfig);
            pluginXMLConfig.addChild(pathSetConfig);
        }
    }

    private void createPathElementXMLConfig(Config pluginXMLConfig, PathSet pathSet, Config pathSetConfig) {
        for (PathElement pathElement : pathSet.getPathElements()) {
            Config childConfig = pluginXMLConfig.createNew();
            childConfig.setName(PATH_ELEMENT_TAG);

            // Only the name and location are stored; the pattern and default relative location are
            // not saved.
            childConfig.set(PATH_ELEMENT_NAME, pathElement.getName());
            childConfig.set(PATH_ELEMENT_LOCATION, pathElement.getLocation());

            pathSetConfig.addChild(childConfig);
        }
    }

    /**
     * Create the plugin configuration from the supplied plugin.
     * @param root the config used to create the plugin configuration
     * @param plugin
     */
    private Config createPluginXMLConfig(Config root, Plugin plugin) {
        Config pluginXMLConfig = root.createNew();
        pluginXMLConfig.setName(PROVIDER_TAG);
        pluginXMLConfig.set(PROVIDER_ID, plugin.getId());
        // Selected IDs are joined with commas, so sets "a" and "b" give "a,b", and no selection
        // gives "".
        pluginXMLConfig.set(SELECTED_PATH_SET_ID, serialisedSelectedPathSets(plugin, plugin.getSelectedPathSets()));

        return pluginXMLConfig;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public ApplicationConfig getApplicationConfig() {
        return applicationConfig;
    }

    private void setPropsConfig(final Config config) {
        applicationConfig.load(config);
    }

    /**
     * // the idea of this is to propagate the "selected" jar files into a separate structure (using
     * // unique keys), then propagate the "selected" configurations.
     *
     * read the XML and merge it with the the current structure in this config
     * @param config
     */
    private void readXMLConfig(final Config config) {
        //Path settings are not loaded when running tests in a docker container
        String rootTag = config.getName();

        // A config whose root is not libraryconfig is ignored entirely.
        if (rootTag.equals(LOADER_CONFIG_ROOT_TAG) && !ContainerUtils.isDockerRunTests()) {
            LinkedHashMap<String, PathElement> elements = new LinkedHashMap<>();

            // The first pass collects every saved element by key and rebuilds saved path sets. The
            // second pass copies saved locations onto matching elements in all path sets,
            // including the ones the plugins supplied.
            readPluginXMLConfig(config, elements);

            for (Plugin plugin : plugins) {
                for (PathSet pathSet : plugin.getPathSets()) {
                    for (PathElement pathElement : pathSet.getPathElements()) {
                        // Matching uses the plugin ID, path set ID and element name. An element
                        // whose name has changed, for example through pattern matching in
                        // PathElement.isValid, does not get its saved location back.
                        String elementKey = generatePathElementKey(plugin.getId(), pathSet.getId(), pathElement);

                        PathElement usrElement = elements.get(elementKey);
                        if (usrElement != null) {
                            pathElement.setLocation(usrElement.getLocation());
                        }
                    }
                }
            }
        }
    }

    private void readPluginXMLConfig(final Config config, final LinkedHashMap<String, PathElement> elements) {
        for (Config pluginConfig : config.getChildren()) {
            // For each provider child, ignored IDs are skipped and unknown IDs are logged unless
            // they are listed in NO_LONGER_SUPPORTED_IDS. Known IDs get their path sets read and
            // their selection restored.
            String id = pluginConfig.getString(PROVIDER_ID, "");
            //migrated to core. ignore this provider.
            if (ignoreProvider(id)) {
                continue;
            }
            String selectedPathSets = pluginConfig.getString(SELECTED_PATH_SET_ID, null);

            //find the plugin in this configuration that has the associated ID.
            Plugin plugin = getPlugin(id);

            if (plugin != null) {
                readPathSetXMLConfig(elements, id, plugin, pluginConfig, selectedPathSets);
            } else {
                if (!NO_LONGER_SUPPORTED_IDS.contains(id)) {
                    log.log(Level.ERROR, "No plugin registered to handle a library contribution for ID: " + id);
                }
            }

            // The selection is restored only after readPathSetXMLConfig has added the saved path
            // sets to the plugin.
            if (plugin != null) {
                deserialiseSelectedPathSets(selectedPathSets, plugin);
            }
        }
    }

    private boolean ignoreProvider(final String id) {
        return "com.talnoro.a3.jms.sonic".equals(id);
    }

    private void readPathSetXMLConfig(final LinkedHashMap<String, PathElement> elements, final String pluginID, final Plugin plugin, final Config pluginConfigs, final String selectedPathIDs) {
        // For example, "a,b" becomes {"a","b"}.
        Set<String> selectedPaths = selectedPathIDs == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(selectedPathIDs.split(",")));

        for (Config pathSetConfig : pluginConfigs.getChildren()) {
            String id = pathSetConfig.getString(PATH_SET_ID, "");
            String description = pathSetConfig.getString(PATH_SET_DISPLAY_NAME, "");
            String base = pathSetConfig.getString(PATH_SET_BASE, "");

            //A path set is constructed if it is user defined or listed among the selected path sets.
            Boolean isUserDefined = pathSetConfig.getBoolean(PATH_SET_USER_DEFINED, false);
            PathSet pathSet = null;
            // Saved sets that are neither user-defined nor selected are not recreated. Their
            // elements still enter the map, so their locations can be laid over the sets the
            // plugins supply. Sets rebuilt here are marked user-defined even when they were only
            // selected.
            if (isUserDefined || selectedPaths.contains(id)) {
                pathSet = new PathSet(id, description, base, plugin.hasNativeCodeDependency());
                pathSet.setUserDefined(true);
                plugin.addPathSet(pathSet);
            }
            readPathElementConfig(elements, pluginID, pathSetConfig, id, pathSet);
        }
    }

    private void readPathElementConfig(final LinkedHashMap<String, PathElement> elements, final String pluginID, final Config pathSetConfig, final String pathSetID, final PathSet pathSet) {

        // Every element is keyed into the map, even when pathSet is null. A later element with the
        // same key replaces an earlier one.
        for (Config elementConfig : pathSetConfig.getChildren()) {
            String name = elementConfig.getString(PATH_ELEMENT_NAME, "");
            String location = elementConfig.getString(PATH_ELEMENT_LOCATION, "");

            PathElement pathElement = new PathElement(name, location);
            elements.put(generatePathElementKey(pluginID, pathSetID, pathElement), pathElement);

            if (pathSet != null) {
                pathSet.add(pathElement);
            }
        }
    }

    private String serialisedSelectedPathSets(final Plugin plugin, final Collection<PathSet> selected) {
        StringBuffer pathSetIDs = new StringBuffer("");

        for (Iterator<PathSet> iterator = selected.iterator(); iterator.hasNext();) {
            PathSet pathSet = iterator.next();
            pathSetIDs.append(pathSet.getId());
            // The comma is added only between IDs, so there is never a trailing separator.
            if (iterator.hasNext()) {
                pathSetIDs.append(",");
            }
        }

        return pathSetIDs.toString();
    }

    private void deserialiseSelectedPathSets(final String selected, final Plugin plugin) {
        // A missing attribute (null) adds nothing. An empty string splits into one empty ID, which
        // is still passed to addSelectedPathSetID.
        if (selected != null) {
            for (String path : selected.split(",")) {
                plugin.addSelectedPathSetID(path);
            }
        }
    }

    private Plugin getPlugin(String pluginID) {
        // A linear scan that returns the first plugin with an equal ID, or null when none has it.
        for (Plugin plugin : getPlugins()) {
            if (plugin.getId().equals(pluginID)) {
                return plugin;
            }
        }
        return null;
    }

    private String generatePathElementKey(final String pluginID, final String pathSetID, final PathElement element) {
        // For example, plugin "p", set "s" and element "x.jar" give the key "p/s/x.jar".
        return pluginID + "/" + pathSetID + "/" + element.getName();
    }

    /**
     * Path to the binary loader configuration save location.
     * @return the path to the configuration file that keeps track of the
     * librarires that a machine is configured to use.
     */
    public String getBinaryLoaderConfigLocation() {
        // Either the trimmed explicit filename or the install-location default, fixed by the
        // constructor.
        return settingsFilename;
    }

    private void firePluginStructureChanged() {
        // The loop goes by index over the live list and reads the size on each pass, so a listener
        // added during dispatch is also called in the same pass.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).pluginStructureChanged();
        }
    }

    private void fireConfigurationChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).configurationChanged();
        }
    }
}
