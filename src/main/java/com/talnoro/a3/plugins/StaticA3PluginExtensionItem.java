/*
 * Wraps one Eclipse extension configuration element as an A3 plugin item. The constructor checks
 * up front that a plugin class is declared. The plugin itself is only instantiated from that
 * attribute when asked for, and the name is read straight from the element.
 */
package com.talnoro.a3.plugins;

import com.talnoro.a3.nls.GHMessages;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An A3 plugin that is installed as a static extension.
 *
 */
class StaticA3PluginExtensionItem implements A3PluginExtensionItem {
    private static final String PLUGIN_CLASS_ATTRIBUTE = "pluginClass"; //$NON-NLS-1$
    private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    private final IConfigurationElement element;

    /**
     * Creates the plugin extension item for the configuration element.
     *
     * @param element
     *            the configuration element
     * @throws IllegalArgumentException
     *             if the pluginClass attribute is empty or null
     */
    StaticA3PluginExtensionItem(IConfigurationElement element) {
        this.element = element;

        // Blank covers null, empty and whitespace-only values. A bad extension is therefore
        // rejected when the item is built, not later when the plugin is first requested.
        if (StringUtils.isBlank(element.getAttribute(PLUGIN_CLASS_ATTRIBUTE))) {
            throw new IllegalArgumentException(GHMessages.StaticA3PluginExtensionItem_requiredA3Plugin);
        }
    }

    @Override
    public A3Plugin getPluginInstance() throws CoreException {
        // The platform creates an instance of the class named by the pluginClass attribute on each
        // call. A class that is not an A3Plugin fails this cast with a ClassCastException.
        return (A3Plugin) element.createExecutableExtension(PLUGIN_CLASS_ATTRIBUTE);
    }

    @Override
    public String getName() {
        // The constructor does not check this attribute, so the result can be null.
        return element.getAttribute(NAME_ATTRIBUTE);
    }

}
