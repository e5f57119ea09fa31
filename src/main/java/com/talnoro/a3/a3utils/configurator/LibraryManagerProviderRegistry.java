/*
 * Reads the libraryManagerProviders extensions once, when the class loads, wraps each one as a
 * PluginElementAdapter and groups them by ID. For each ID it keeps one adapter: the first that
 * supports the current OS, or, on systems other than Windows, a Linux-capable one as a fallback.
 * The resulting list is unmodifiable and stays fixed while the class is loaded.
 */
package com.talnoro.a3.a3utils.configurator;

import com.talnoro.utils.EclipseUtils;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class LibraryManagerProviderRegistry {

    private static final List<PluginElementAdapter> PLUGINS;

    static {
        final IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.libraryManagerProviders");
        final Multimap<String, PluginElementAdapter> plugins = HashMultimap.create();

        for (IConfigurationElement element : extensions) {
            try {
                final PluginElementAdapter plugin = new PluginElementAdapter(element);
                final String id = plugin.getId();

                // Adapters with a null ID are dropped. Construction failures are logged and
                // skipped.
                if (id != null) {
                    plugins.put(id, plugin);
                }
            } catch (Exception e) {
                Logger.getLogger(LibraryManagerProviderRegistry.class.getName()).log(Level.SEVERE, null, e);
            }
        }

        final List<PluginElementAdapter> p = new ArrayList<>();

        // HashMultimap gives no defined order of IDs, so the plugin order is not guaranteed.
        for (final Collection<PluginElementAdapter> items : plugins.asMap().values()) {
            addOperatingSystemMatch(p, items);
        }

        PLUGINS = Collections.unmodifiableList(p);
    }

    public static List<PluginElementAdapter> getPlugins() {
        return PLUGINS;
    }

    /**
     * The platform's OS name; outside a running platform, where it is null, the same name is
     * taken from os.name.
     */
    private static String getOS() {
        if (Platform.getOS() != null) {
            return Platform.getOS();
        }
        String name = System.getProperty("os.name").toLowerCase(Locale.US);
        return name.startsWith("windows") ? Platform.OS_WIN32 : name.startsWith("mac") ? Platform.OS_MACOSX : Platform.OS_LINUX;
    }

    private static void addOperatingSystemMatch(final Collection<? super PluginElementAdapter> out, final Collection<? extends PluginElementAdapter> options) {
        PluginElementAdapter posix = null;
        for (final PluginElementAdapter item : options) {
            try {
                if (item.isOperatingSystemSupported(getOS())) {
                    out.add(item);
                    return;
                } else if (item.isOperatingSystemSupported("linux")) {
                    // When several adapters qualify, the last Linux-capable one is kept as the
                    // fallback.
                    posix = item;
                }
            } catch (Exception e) {
                Logger.getLogger(LibraryManagerProviderRegistry.class.getName()).log(Level.SEVERE, null, e);
            }
        }

        // "win32" is the Eclipse Platform OS value for Windows, where no fallback applies, so an
        // ID with no match adds nothing there.
        if (!"win32".equals(getOS()) && posix != null) {
            out.add(posix);
        }
    }
}
