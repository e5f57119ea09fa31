/*
 * Loads every plugin contributed to the com.talnoro.a3.a3plugin extension point once, in the
 * static initialiser, then starts each plugin and indexes its extensions. Two static maps hold the
 * shared state: extensions grouped by extension point id and then by extension id, and each
 * extension id mapped to its owning plugin. Callers read extensions per extension point with
 * getExtensions and ask the owning plugin to create an instance with getInstance. Plugins are
 * registered in discovery order, so when two extensions share an id the later one replaces the
 * earlier in both maps.
 */
package com.talnoro.a3.plugins;

import com.talnoro.about.AboutBox;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;

/**
 * This class will load all the plugin objects contributed via the <code>com.talnoro.a3.a3plugin</code> extension point and store their extensions as a map.  These plugins will then be retrieved by other classes based on their specific needs.
 *
 */
public class A3Registry {

    /**
     * Outer key is the extension point id and inner key the extension's unique id; inner maps are
     * created lazily in registerExtension.
     */
    private static final Map<String, Map<String, A3Extension>> m_extensions = new HashMap<String, Map<String, A3Extension>>();
    /**
     * Lets getInstance route an extension id to the plugin that contributed it;
     * unregisterExtensions removes entries from this map only.
     */
    private static final Map<String, A3Plugin> m_extensionToPlugin = new HashMap<String, A3Plugin>();

    static {
        Set<A3Plugin> plugins = findPlugins();
        startup(plugins, true);
    }

    /**
     * Returns an unmodifiable view of the live inner map's values, or an empty set for an unknown
     * extension point id.
     */
    public static Iterable<A3Extension> getExtensions(String extensionPointID) {
        Map<String, A3Extension> extensions = m_extensions.get(extensionPointID);
        if (extensions == null) {
            return Collections.emptySet();
        } else {
            return Collections.unmodifiableCollection(extensions.values());
        }
    }

    /**
     * Returns null when no plugin owns the id, for example after its extensions were unregistered
     * because registration failed.
     */
    public static Object getInstance(String extensionID) {
        A3Plugin p = m_extensionToPlugin.get(extensionID);
        if (p != null) {
            return p.createInstance(extensionID);
        }
        return null;
    }

    /**
     * Find all the A3 plugin implementations that are available.  A3 plugin implementations are found using the extension point <code>com.talnoro.a3.a3plugin</code>.
     *
     * @return the plugins that could be instantiated, in discovery order
     */
    static Set<A3Plugin> findPlugins() {
        A3PluginLoaderCallback callback = new A3PluginLoaderCallback(Logger.getLogger(A3Registry.class.getName()));

        List<A3PluginExtensionItem> a3PluginExtensions = A3PluginExtensionPointRegistry.getExtensions();

        // A LinkedHashSet keeps discovery order for startup and holds an equal plugin only once.
        Set<A3Plugin> plugins = new LinkedHashSet<>();

        for (A3PluginExtensionItem a3PluginExtension : a3PluginExtensions) {
            try {
                A3Plugin plugin = a3PluginExtension.getPluginInstance();

                plugins.add(plugin);
                callback.onPluginRegister(true, a3PluginExtension.getName(), plugin, null);
                AboutBox.addPlugin(plugin);
            } catch (Throwable t) {
                // A CoreException caused by NoClassDefFoundError is unwrapped so a missing class
                // is reported as that error and logged without a stack trace; every other failure
                // prints its trace.
                Throwable exception = t;

                if (exception instanceof CoreException) {
                    CoreException core = (CoreException) exception;
                    if (core.getCause() instanceof NoClassDefFoundError) {
                        exception = core.getCause();
                    }
                }
                if (!(exception instanceof NoClassDefFoundError)) {
                    exception.printStackTrace();
                }
                callback.onPluginRegister(false, a3PluginExtension.getName(), null, exception.toString());
            }
        }
        return plugins;
    }

    static synchronized void startup(Collection<A3Plugin> plugins, boolean force) {
        for (A3Plugin plugin : plugins) {
            // startup(plugin) is evaluated first, so every plugin's startup runs even when force
            // is true; force only decides whether a failed start still registers extensions.
            if (startup(plugin) || force) {
                if (plugin.isActivated()) {
                    try {
                        for (A3Extension e : plugin.extensions()) {
                            registerExtension(plugin, e);
                        }
                    } catch (Throwable t) {
                        Logger.getLogger(A3Registry.class.getName()).log(Level.INFO, "Error registering extensions for: " + plugin.getClass().getName() + ": " + t.getMessage());
                        // A failure part way through leaves earlier extensions in m_extensions;
                        // only the id-to-plugin links are removed before the plugin is shut down.
                        unregisterExtensions(plugin);
                        shutdown(plugin);
                    }

                } else {
                    Logger.getLogger(A3Registry.class.getName()).log(Level.INFO, "Didn't start A3 Plugin: " + plugin.getClass().getName() + " as it was unavailable.");
                }
            }
        }
    }

    private static void unregisterExtensions(A3Plugin plugin) {
        Iterator<Map.Entry<String, A3Plugin>> it = m_extensionToPlugin.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<String, A3Plugin> entry = it.next();
            // Compares by identity, so only mappings to this exact plugin instance are dropped.
            if (entry.getValue() == plugin) {
                it.remove();
            }
        }
    }

    private static void registerExtension(A3Plugin plugin, A3Extension e) {
        String epID = e.getExtensionPointID();
        Map<String, A3Extension> map = m_extensions.get(epID);
        if (map == null) {
            map = new HashMap<String, A3Extension>();
            m_extensions.put(epID, map);
        }

        // A duplicate id within the same extension point replaces the earlier extension and is
        // logged as SEVERE; the owner mapping below is overwritten too.
        A3Extension err = map.put(e.getUniqueIdentifier(), e);
        if (err != null) {
            Logger.getLogger(A3Registry.class.getName()).log(Level.SEVERE, "Non unique A3 Extension id: " + plugin.getClass().getName() + " " + e.getUniqueIdentifier());
        }

        m_extensionToPlugin.put(e.getUniqueIdentifier(), plugin);
    }

    /**
     * Converts any throwable from the plugin's startup into false plus an INFO log entry.
     */
    private static boolean startup(A3Plugin plugin) {
        try {
            plugin.startup();
            return true;
        } catch (Throwable t) {
            Logger.getLogger(A3Registry.class.getName()).log(Level.INFO, "Unable to start A3 Plugin: " + plugin.getClass().getName() + " " + t.toString());
            return false;
        }
    }

    /**
     * Shutdown failures are swallowed so that cleanup after a registration error cannot throw.
     */
    private static void shutdown(A3Plugin plugin) {
        try {
            plugin.shutdown();
        } catch (Throwable t) {
        }
    }

}
