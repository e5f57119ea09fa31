/*
 * Wraps another PacketiserFactory and passes every call straight through to it, returning its
 * result unchanged. A subclass overrides single methods to change one answer while everything else
 * still comes from the delegate, and overrideDefaultType builds such a subclass that changes only
 * the reported default type.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

import java.util.Iterator;

/**
 * A packetiser factory that forwards the invocation to another factory.
 */
public class ForwardingPacketiserFactory implements PacketiserFactory {

    /**
     * The factory that receives every call not overridden; it is fixed at construction.
     */
    private final PacketiserFactory delegate;

    public ForwardingPacketiserFactory(PacketiserFactory delegate) {
        super();
        this.delegate = delegate;
    }

    /**
     * @param delegate
     *            a packetiser factory
     * @param type
     *            the packetiser type that will appear to return the factory's default
     *            type when queried.
     * @return the wrapped factory that provides an overridden default packetiser
     *         type
     */
    public static PacketiserFactory overrideDefaultType(final PacketiserFactory delegate, final String type) {
        // The given type string is captured by this anonymous subclass and returned as the
        // default, while getTypes and the create methods still go to the delegate, so the override
        // need not be one of the delegate's registered types.
        return new ForwardingPacketiserFactory(delegate) {
            @Override
            public String getDefaultPacketiserType() {
                return type;
            }
        };
    }

    @Override
    public Iterator<String> getTypes() {
        return delegate.getTypes();
    }

    @Override
    public Packetiser create(String s) {
        return delegate.create(s);
    }

    @Override
    public Packetiser create(Config config) {
        return delegate.create(config);
    }

    @Override
    public Packetiser create(String s, Config config) {
        return delegate.create(s, config);
    }

    @Override
    public String getDefaultPacketiserType() {
        return delegate.getDefaultPacketiserType();
    }

    @Override
    public boolean isCoreType(String s) {
        return delegate.isCoreType(s);
    }

    @Override
    public PacketiserPanel<? extends Packetiser> getConfigPanel(Config config) {
        return delegate.getConfigPanel(config);
    }

    @Override
    public String getDisplayName(String s) {
        return delegate.getDisplayName(s);
    }
}
