package com.talnoro.a3.plugins;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads the A3 plugin contributions from the extension registry.
 *
 */
class A3PluginExtensionPointRegistry {


    /**
     * Returns one item per contribution to the com.talnoro.a3.a3plugin extension point, in registry
     * order; empty when nothing is contributed.
     */
    static List<A3PluginExtensionItem> getExtensions() {
        List<A3PluginExtensionItem> a3PluginExtensionItems = new ArrayList<A3PluginExtensionItem>();
        IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.a3plugin");
        for (IConfigurationElement e : extensions) {
            try {
                a3PluginExtensionItems.add(new StaticA3PluginExtensionItem(e));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return a3PluginExtensionItems;
    }

}
