package com.talnoro.utils;

import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Look-ups in the extension registry and in the plug-in's bundled files.
 */
public final class EclipseUtils {

    private EclipseUtils() {
    }

    /**
     * The registry is the default one: the running platform's, or the one a caller has set with
     * RegistryFactory.setDefaultRegistryProvider. With no registry there are no extensions.
     *
     * @return the configuration elements contributed to the extension point, never null
     */
    public static IConfigurationElement[] getConfigurationElementsFor(String extensionPointId) {
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        if (registry == null) {
            return new IConfigurationElement[0];
        }
        return registry.getConfigurationElementsFor(extensionPointId);
    }

    /**
     * @return the URL of the file at path within the plug-in, or null when it is not found
     */
    public static URL findURL(String pluginId, String path) {
        return GeneralUtils.getResourceURL(pluginId, path);
    }
}
