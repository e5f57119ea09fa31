/*
 * Keeps its entries in a private HashMap that serves as the lock for every read and write, and
 * reports each effective change by building one Change and handing it to every listener in turn.
 * Listeners are called only after the lock is released. Removals through put, remove, clear or the
 * entry iterator all go through put or remove, so each is reported. Iteration works on a snapshot
 * copied under the lock, so later changes do not affect an iterator in use.
 */
package com.talnoro.utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map that tells its listeners of every entry that is added, changed or removed. Putting the
 * value a key already holds is no change and tells no one.
 */
public class ObservableMap extends AbstractMap<Object, Object> {

    private final Map<Object, Object> entries = new HashMap<Object, Object>();
    private final List<MapChangeListener> listeners = new CopyOnWriteArrayList<MapChangeListener>();

    /**
     * Adds a listener, told of each later change.
     */
    public void addListener(MapChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public Object put(Object key, Object value) {
        boolean present;
        Object old;
        synchronized (entries) {
            present = entries.containsKey(key);
            old = entries.put(key, value);
        }
        // present tells a new key holding null from a key that already held null: putting null
        // under an absent key fires (key, null, null), while putting null again under a key
        // holding null fires nothing.
        if (!present || !GeneralUtils.equals(old, value)) {
            // Called outside the synchronized block, so listeners never run while the map's lock
            // is held.
            fire(key, old, value);
        }
        return old;
    }

    @Override
    public Object remove(Object key) {
        Object old;
        synchronized (entries) {
            // Checked first because remove would also return null for a key holding null; an
            // absent key fires no event.
            if (!entries.containsKey(key)) {
                return null;
            }
            old = entries.remove(key);
        }
        fire(key, old, null);
        return old;
    }

    @Override
    public Object get(Object key) {
        synchronized (entries) {
            return entries.get(key);
        }
    }

    @Override
    public boolean containsKey(Object key) {
        synchronized (entries) {
            return entries.containsKey(key);
        }
    }

    @Override
    public void clear() {
        // Keys are copied first so each removal, reported on its own, does not disturb this loop.
        for (Object key : new ArrayList<Object>(keySet())) {
            remove(key);
        }
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        return new java.util.AbstractSet<Map.Entry<Object, Object>>() {
            @Override
            public Iterator<Map.Entry<Object, Object>> iterator() {
                final Iterator<Map.Entry<Object, Object>> copy;
                synchronized (entries) {
                    // The entries are copied into a new HashMap, so the entries handed out are
                    // detached from the live map.
                    copy = new ArrayList<Map.Entry<Object, Object>>(
                            new HashMap<Object, Object>(entries).entrySet()).iterator();
                }
                return new Iterator<Map.Entry<Object, Object>>() {
                    private Map.Entry<Object, Object> last;

                    @Override
                    public boolean hasNext() {
                        return copy.hasNext();
                    }

                    @Override
                    public Map.Entry<Object, Object> next() {
                        last = copy.next();
                        return last;
                    }

                    @Override
                    public void remove() {
                        // last is null before the first next and after a remove, as the Iterator
                        // contract requires.
                        if (last == null) {
                            throw new IllegalStateException();
                        }
                        ObservableMap.this.remove(last.getKey());
                        last = null;
                    }
                };
            }

            @Override
            public int size() {
                synchronized (entries) {
                    return entries.size();
                }
            }
        };
    }

    private void fire(Object key, Object oldValue, Object newValue) {
        MapChangeListener.Change change = new MapChangeListener.Change(key, oldValue, newValue);
        for (MapChangeListener listener : listeners) {
            listener.onChanged(change);
        }
    }
}
