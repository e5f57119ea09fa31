/*
 * Extension point for supplying a packetiser type: a subclass names its type, provides an editing
 * panel and builds blank instances, and the final createPacketiser(Config) pairs a blank instance
 * with restoreState.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

/**
 * Plug-in extension point to add additional Packetisers to an application. The class
 * extending this one provides the indirection of creating the real
 * <code>Packetiser</code> instance.
 */
public abstract class PacketiserPlugin {
    /**
     * The class object itself serves as the extension point identifier.
     */
    public static final Class<PacketiserPlugin> EXTENSION_POINT_ID = PacketiserPlugin.class;

    /**
     * True if this packetiser is a core product feature, or false if it's 3rd party.
     *
     * @return true if this packetiser is a core product feature, or false if it's 3rd party.
     */
    public boolean isCore() {
        // A plugin counts as core unless a subclass overrides this.
        return true;
    }

    /**
     * The value that is stored in
     * {@link com.talnoro.a3.packetiser.Packetiser#getPacketiserType()}
     */
    public abstract String getFactoryType();

    /**
     * The value of getFactoryType translated to the current default locale. Implement this to
     * provide a more user-friendly, localised name.
     *
     * @return the localised name to display instead of getFactoryType.
     */
    public String getLocalizedTypeDisplayName(){
    	// Falls back to the raw type name when no localised name is provided.
    	return getFactoryType();
    }

    /**
     * Returns the custom GUI config editing panel that allows the end user to
     * edit the configuration values that are stored in the specified
     * configuration.
     *
     * @return the config panel for the configuration provided.
     */
    public abstract PacketiserPanel<? extends Packetiser> getConfigPanel(Config config);

    public abstract Packetiser createPacketiser();

    /**
     * Create an instance of a packetiser and restore it from the provided
     * configuration, if there is one.
     *
     * @param config
     *            the configuration to use as the base of the new packetiser.
     * @return the newly created packetiser populated with data from the
     *         configuration provided.
     */
    public final Packetiser createPacketiser(Config config) {
        // With a null config the instance keeps its constructor defaults, including writing
        // enabled; restoreState would instead disable writing if the config lacked the
        // write-enabled key.
        final Packetiser newPacketiser = createPacketiser();
        if(config != null) {
            newPacketiser.restoreState(config);
        }
        return newPacketiser;
    }

}
