/*
 * Registry that maps packetiser type names to plugins. It lists the registered types, creates
 * packetisers by type or from a Config, reports which types are core and supplies editor panels. A
 * Config whose type has no plugin gets a fallback panel and packetiser that keep the settings
 * without processing any bytes.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;

/**
 * A packetiser factory for creating packetisers registered with it.
 *
 */
public class DefaultPacketiserFactory implements PacketiserFactory {

    private static final String DEFAULT_PACKETISER_TYPE = "Length";

    /**
     * A HashMap keyed by type name, so a later registration for the same type replaces the earlier
     * one, and getTypes has no defined order.
     */
    private final Map<String, PacketiserPlugin> m_packetisers = new HashMap<String, PacketiserPlugin>();

    /**
     * Unlike the one-argument form, this keys the plugin by the caller's type instead of the
     * plugin's own factory type.
     */
    @Deprecated
    public void registerPacketiserPlugin(final String type, final PacketiserPlugin packetiser) {
        m_packetisers.put(type, packetiser);
    }

    public void registerPacketiserPlugin(final PacketiserPlugin packetiser) {

        m_packetisers.put(packetiser.getFactoryType(), packetiser);

    }

    @Override
    public Iterator<String> getTypes() {
        final Set<String> keySet = m_packetisers.keySet();
        // Iterates the live key set, so registering a plugin while iterating makes the iterator
        // throw ConcurrentModificationException.
        return keySet.iterator();
    }

    @Override
    public Packetiser create(final String type) {
        if (type == null) {
            return null;
        }
        return X_getPacketiser(type, null);
    }

    @Override
    public Packetiser create(final Config config) {
        final String packetiserType = Packetiser.getType(config);
        return X_getPacketiser(packetiserType, config);
    }

    @Override
    public Packetiser create(final String type, final Config config) {
        return X_getPacketiser(type, config);
    }

    @Override
    public String getDefaultPacketiserType() {
        return DEFAULT_PACKETISER_TYPE;
    }

    @Override
    public boolean isCoreType(final String type) {
        final PacketiserPlugin plugin = m_packetisers.get(type);
        if (plugin != null) {
            return plugin.isCore();
        }
        // Types with no plugin count as non-core.
        return false;
    }


    @Override
    public PacketiserPanel<? extends Packetiser> getConfigPanel(final Config config) {
        final String packetiserType = Packetiser.getType(config);
        final PacketiserPlugin plugin = m_packetisers.get(packetiserType);
        if ( plugin != null ) {
            return plugin.getConfigPanel(config);
        }
        // Fallback so that a Config for an unregistered type still gets an editor, one that shows
        // a message naming the type.
        return new UnknownPacketiserPanel(packetiserType, config);
    }


    @Override
    public String getDisplayName(final String type) {
        final PacketiserPlugin plugin = m_packetisers.get(type);
        if ( plugin == null ) {
            return null;
        }
        return plugin.getLocalizedTypeDisplayName();
    }

    /**
     * Returns null for an unregistered type. With a Config the plugin builds the packetiser from
     * it; otherwise it builds a plain one.
     */
    private Packetiser X_getPacketiser(final String type, final Config config) {
        final PacketiserPlugin packetiser = m_packetisers.get(type);
        if (packetiser != null) {
            if (config != null) {
                return packetiser.createPacketiser(config);
            }
            return packetiser.createPacketiser();
        }
        return null;
    }

    /**
     * Read-only editor for an unregistered type; it always returns the same UnknownPacketiser,
     * because there is nothing to edit.
     */
    private static class UnknownPacketiserPanel extends PacketiserPanel<Packetiser> {

        private final UnknownPacketiser m_unknownPacketiser;

        public UnknownPacketiserPanel(final String packetiserType, final Config config) {
            super();
            m_unknownPacketiser = new UnknownPacketiser(packetiserType, config);
            setPacketiser(m_unknownPacketiser);
            getContentPane().add(new JLabel(MessageFormat.format(GHMessages.DefaultPacketiserFactory_notFindEditor, packetiserType)));
        }

        @Override
        protected void setPacketiserSettings(final Packetiser packetiser) {
            // nothing to do.. packetiser cannot be edited
        }

        @Override
        protected Packetiser getPacketiserSettings() {
            return m_unknownPacketiser;
        }

    }

    /**
     * Packetiser for a type that has no plugin. It reports the original type name and keeps the
     * settings in its own Config. Restore copies incoming settings in and save copies them back
     * out, so they pass through unchanged. Bytes given to processBytes are discarded.
     */
    private static class UnknownPacketiser extends Packetiser {

        private final Config m_config;
        private final String m_type;

        @Override
        public String getPacketiserType() {
            return m_type;
        }

        public UnknownPacketiser(final String type, final Config config) {
            super();
            this.m_type = type;
            this.m_config = config;
        }

        @Override
        protected void restoreSettingsState(final Config config) {
            config.copyTo(m_config);
        }

        @Override
        protected void saveSettingsState(final Config config) {
            m_config.copyTo(config);
        }

        @Override
        public void processBytes(final byte[] bytes, final boolean flush) {
            // doesn't do anything
        }

    }

}
