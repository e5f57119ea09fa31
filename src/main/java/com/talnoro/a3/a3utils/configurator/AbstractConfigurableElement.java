/*
 * Keeps the change listeners of a configurable element, calls each one's elementChanged when a
 * subclass invokes fireElementChanged, and drops them all on dispose.
 */
package com.talnoro.a3.a3utils.configurator;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public  abstract class AbstractConfigurableElement implements ConfigurableElement {

    /**
     * The copy-on-write set ignores a listener added twice, and lets fireElementChanged walk a
     * snapshot, so a listener may add or remove listeners during notification without a
     * ConcurrentModificationException.
     */
    private Collection<ConfigurableElementListener> m_listeners = new CopyOnWriteArraySet<ConfigurableElementListener>();

    /**
     * A clone starts with an empty listener set of its own instead of sharing the original's.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        AbstractConfigurableElement copy = (AbstractConfigurableElement) super.clone();
        copy.m_listeners = new CopyOnWriteArraySet<ConfigurableElementListener>();
        return copy;
    }

    @Override
    public  void addConfigurableElementListener(ConfigurableElementListener listener) {
        m_listeners.add(listener);
    }

    @Override
    public  void removeConfigurableElementListener(ConfigurableElementListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    public void dispose() {
        m_listeners.clear();
    }

    /**
     * Only subclasses can trigger this, and each registered listener is called once, in the order
     * it was added.
     */
    protected final void fireElementChanged() {
        for (ConfigurableElementListener l : m_listeners)
            l.elementChanged();
    }
}
