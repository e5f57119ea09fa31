/*
 * Stores values under two keys as a concurrent map from the first key to an inner concurrent map
 * keyed by the second. Put and remove2 are synchronized, so two puts for a new first key cannot
 * each install an inner map and lose an entry. Reads take no lock.
 */
package com.talnoro.utils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A {@link Map3} that may be used by several threads at once.
 */
public class ConcurrentHashMap3<K1, K2, K3, V> implements Map3<K1, K2, K3, V> {

    private final ConcurrentMap<K1, ConcurrentMap<K2, Map<K3, V>>> maps = new ConcurrentHashMap<K1, ConcurrentMap<K2, Map<K3, V>>>();

    @Override
    public synchronized Map<K3, V> put(K1 key1, K2 key2, Map<K3, V> value) {
        ConcurrentMap<K2, Map<K3, V>> inner = maps.get(key1);
        if (inner == null) {
            inner = new ConcurrentHashMap<K2, Map<K3, V>>();
            maps.put(key1, inner);
        }
        return inner.put(key2, value);
    }

    @Override
    public Map<K3, V> get(K1 key1, K2 key2) {
        ConcurrentMap<K2, Map<K3, V>> inner = maps.get(key1);
        return inner == null ? null : inner.get(key2);
    }

    @Override
    public synchronized Map<K3, V> remove2(K1 key1, K2 key2) {
        ConcurrentMap<K2, Map<K3, V>> inner = maps.get(key1);
        if (inner == null) {
            return null;
        }
        Map<K3, V> removed = inner.remove(key2);
        // Dropping an emptied inner map keeps keySet() to first keys that still hold entries.
        if (inner.isEmpty()) {
            maps.remove(key1);
        }
        return removed;
    }

    @Override
    public Set<K1> keySet() {
        // A live view of the outer map.
        return maps.keySet();
    }

    @Override
    public Set<K2> keySet(K1 key1) {
        ConcurrentMap<K2, Map<K3, V>> inner = maps.get(key1);
        // An unknown first key gives an empty set, not null.
        return inner == null ? Collections.<K2>emptySet() : inner.keySet();
    }
}
