package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.Plugin;

import java.awt.Component;

/**
 * Configuration page for a single "plugin"
 */
public class PluginConfigPage implements ConfigurationPage {

    private final Plugin plugin;
    private final Configurator configurator;

    /**
     * Constructor
     * @param configurator The main config. GUI window
     * @param plugin The plugin that this config. page is for
     */
    public PluginConfigPage(Configurator configurator, Plugin plugin) {
        this.configurator = configurator;
        this.plugin = plugin;
    }

    @Override
    public Component buildComponent() {
        return new PluginPanel(configurator, plugin);
    }

    @Override
    public String getName() {
        return plugin.getDescription();
    }

    @Override
    public int getOrderCategory() {
        // Category 1 groups plugin pages together when pages are ordered.
        return 1;
    }

    @Override
    public String toString() {
        if (plugin.isDeprecated()) {
            // Deprecated plugins render struck through, since Swing components interpret the
            // <html> prefix.
            return "<html><strike>" + getName() + "</strike></html>";
        }
        else {
            return getName();
        }
    }
}
