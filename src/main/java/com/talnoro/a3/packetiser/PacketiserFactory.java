/*
 * Declares how packetisers are looked up and built by type name. A caller lists the registered
 * types, creates an instance by type, by the type stored in a Config, or by both, and asks for
 * display names, core status and a panel for editing settings. ForwardingPacketiserFactory
 * implements it by delegating each call.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

import java.util.Iterator;

/**
 * The create methods return null for an unknown type, so callers must check the result. The Config
 * read by create(Config) has the shape Packetiser.saveState writes, and Packetiser.getType returns
 * its type key. isCoreType mirrors PacketiserPlugin.isCore for the plugin that supplied the type.
 * getDisplayName may return the type itself, as PacketiserPlugin.getLocalizedTypeDisplayName does
 * by default.
 */
public interface PacketiserFactory {

    /**
     * @return the packetiser types that are registered
     */
    Iterator<String> getTypes();

    /**
     * Creates a packetiser of the specified type.
     *
     * @param packetiserType
     *            the packetiser type
     * @return the newly created <code>Packetiser</code>, or <code>null</code> if there
     *         is no type registered with the type name provided.
     */
    Packetiser create(String packetiserType);

    /**
     * Creates a packetiser that is able to handle the provided configuration, using the
     * packetiser type held in the configuration.
     *
     * @param c
     *            the configuration
     * @return the newly created <code>Packetiser</code>, or <code>null</code> if there
     *         is no type registered that can handle the type to which the provided
     *         configuration reflects.
     */
    Packetiser create(Config c);

    /**
     * Creates a packetiser of the specified type with the specified configuration.
     *
     * @param packetiserType
     *            the packetiser type to create
     * @param config
     *            the configuration to configure the packetiser with
     * @return the created and configured <code>Packetiser</code>, or <code>null</code>
     *         if there is no type registered for the type provided.
     */
    Packetiser create(String packetiserType, Config config);

    /**
     * The packetiser type that should be used if none is defined in the provided config
     *
     * @return The default packetiser type
     */
    String getDefaultPacketiserType();

    /**
     * Indicates whether the provided packetiser type was provided by the core system (<code>PacketiserPlugin.isCore()</code>
     * returns true) or some other plugin.
     *
     * @param packetiserType
     *            the packetiser type to query
     * @return <code>true</code> if the type was provided by the core system,
     *         <code>false</code> if the type was provided by a 3rd party plugin
     */
    boolean isCoreType(String packetiserType);

    /**
     * Returns a <code>PacketiserPanel</code> that is able to read/write the specified
     * configuration.
     *
     * @return the <code>PacketiserPanel</code> that is able to handle the
     *         configuration values stored in the provided configuration.
     */
    PacketiserPanel<? extends Packetiser> getConfigPanel(Config config);

    /**
     * Returns the display name for the given packetiser type.
     *
     * @param packetiserType The packetiser type name to get the display name for.
     *
     * @return a string used to display what the given type is; could be the type name itself.
     */
    String getDisplayName(String packetiserType);
}
