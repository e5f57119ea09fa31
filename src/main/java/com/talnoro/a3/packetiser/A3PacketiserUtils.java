/*
 * Builds packetiser factories over one shared registry. The registry is created on first use from
 * every PacketiserPlugin found at the extension point. The public methods wrap it in views that
 * either limit the listed types to core ones, with extra types added or removed, or replace the
 * default type. A new wrapper is made on every call, but the registry underneath is always the
 * same one.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class A3PacketiserUtils {

    /**
     * Made on first use by getFactory and shared by every factory handed out afterwards.
     */
    private static volatile DefaultPacketiserFactory s_factory = null;

    private static DefaultPacketiserFactory getFactory() {
        // The unlocked check keeps later calls cheap. The second check, under the class lock,
        // stops two threads that both saw null from each creating a factory.
        if (s_factory == null) {
            synchronized (A3PacketiserUtils.class) {
                if (s_factory == null) {
                    final DefaultPacketiserFactory factory = new DefaultPacketiserFactory();
                    X_initialisePacketiserTypesFromA3(factory);
                    s_factory = factory;
                }
            }
        }
        return s_factory;
    }

    /**
     * Return a packetiser factory which has registered all available packetisers.
     */
    public static PacketiserFactory getFactoryForAllTypes() {
        return getFactory();
    }

    /**
     * A null defaultType keeps the registry's own default.
     */
    public static PacketiserFactory getFactoryForAllTypes(final String defaultType) {
        return new DefaultTypePacketiserFactory(defaultType, getFactory());
    }

    /**
     * Lists the core types plus additionalTypes and removes none.
     */
    public static PacketiserFactory getFactoryForCoreTypesPlusNames(final String defaultType, final String...additionalTypes) {
        return new DefaultTypePacketiserFactory(defaultType, new FilteredTypesPacketiserFactory(additionalTypes, null, getFactory()));
    }

    /**
     * Either array may be null to skip that step.
     */
    public static PacketiserFactory getFactoryForCoreTypesWithMods(final String defaultType, final String [] typesToAdd, final String [] typesToRemove) {
        return new DefaultTypePacketiserFactory(defaultType, new FilteredTypesPacketiserFactory(typesToAdd, typesToRemove, getFactory()));
    }

    /**
     * Return a packetiser factory which lists only the core packetisers.
     * A new factory instance is returned on every call.
     */
    public static PacketiserFactory getFactoryForCoreTypes() {
        return new FilteredTypesPacketiserFactory(null, null, getFactory());
    }

    private static void X_initialisePacketiserTypesFromA3(final DefaultPacketiserFactory  factory) {
        // Each plugin is keyed by its own factory type, so when two plugins share a type only the
        // later one stays registered.
        for ( final ServiceReference<PacketiserPlugin> e : ServiceRegistry.getServiceReferences(PacketiserPlugin.EXTENSION_POINT_ID)) {
            final PacketiserPlugin  plugin = e.getService();
            factory.registerPacketiserPlugin(plugin);
        }
    }

    /**
     * View that changes only what getTypes lists. Every create call and lookup goes to the wrapped
     * factory unchanged, so a type left out of the list can still be created.
     */
    private static class FilteredTypesPacketiserFactory implements PacketiserFactory {

        private final PacketiserFactory m_factory;
        final private String[] toAdd;
        final private String[] toRemove;

        public FilteredTypesPacketiserFactory(final String[] toAdd, final String[] toRemove, final PacketiserFactory factory) {
            super();
            this.toAdd = toAdd;
            this.toRemove = toRemove;
            m_factory = factory;
        }

        @Override
        public Iterator<String> getTypes() {
            final List<String> types = new ArrayList<String>();
            final Iterator<String> it = m_factory.getTypes();
            // Non-core types of the wrapped factory are dropped first.
            while ( it.hasNext() ) {
                final String type = it.next();
                if ( m_factory.isCoreType(type) ) {
                    types.add(type);
                }
            }
            // Additions are appended after the core types, then removals are applied. Example:
            // core A and B, toAdd C and toRemove A give B then C, with core types in the order the
            // wrapped iterator yields them.
            if (toAdd != null) {
                for (String type : toAdd) {
                    types.add(type);
                }
            }
            if (toRemove != null) {
                for (String type : toRemove) {
                    // List.remove drops only the first occurrence, so a type that is both core and
                    // added still appears once after one removal.
                    types.remove(type);
                }
            }
            return types.iterator();
        }

        @Override
        public Packetiser create(final String type) {
            return m_factory.create(type);
        }

        @Override
        public Packetiser create(final Config config) {
            return m_factory.create(config);
        }

        @Override
        public Packetiser create(final String type, final Config config) {
            return m_factory.create(type, config);
        }

        @Override
        public String getDefaultPacketiserType() {
            return m_factory.getDefaultPacketiserType();
        }

        @Override
        public boolean isCoreType(final String type) {
            return m_factory.isCoreType(type);
        }

        @Override
        public PacketiserPanel<? extends Packetiser> getConfigPanel(final Config config) {
            return m_factory.getConfigPanel(config);
        }

        @Override
        public String getDisplayName(final String type) {
            return m_factory.getDisplayName(type);
        }

    }

    /**
     * View that overrides only the default type and passes everything else through.
     */
    private static class DefaultTypePacketiserFactory implements PacketiserFactory {

        private final String m_defaultType;
        private final PacketiserFactory m_factory;

        public DefaultTypePacketiserFactory(final String defaultType, final PacketiserFactory factory) {
            super();
            m_defaultType = defaultType;
            m_factory = factory;
        }

        @Override
        public String getDefaultPacketiserType() {
            // With a null m_defaultType the wrapped factory answers; for the shared registry that
            // is its fixed default.
            if ( m_defaultType != null ) {
                return m_defaultType;
            }
            return m_factory.getDefaultPacketiserType();

        }

        @Override
        public Iterator<String> getTypes() {
            return m_factory.getTypes();
        }

        @Override
        public Packetiser create(final String type) {
            return m_factory.create(type);
        }

        @Override
        public Packetiser create(final Config config) {
            return m_factory.create(config);
        }

        @Override
        public Packetiser create(final String type, final Config config) {
            return m_factory.create(type, config);
        }

        @Override
        public boolean isCoreType(final String type) {
            return m_factory.isCoreType(type);
        }

        @Override
        public PacketiserPanel<? extends Packetiser> getConfigPanel(final Config config) {
            return m_factory.getConfigPanel(config);
        }

        @Override
        public String getDisplayName(final String type) {
            return m_factory.getDisplayName(type);
        }

    }
}
