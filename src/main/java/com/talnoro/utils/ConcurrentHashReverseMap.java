/*
 * Keeps a forward map from key to value and a reverse map from each value to the set of keys
 * holding it, so keySet(value) finds every key for a value. Writes are synchronized so the two
 * maps change together; reads use the forward map without a lock. A value stays in the reverse map
 * only while some key maps to it.
 */
package com.talnoro.utils;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A {@link ReverseMap} that may be used by several threads at once. Null keys and values are not
 * allowed.
 */
public class ConcurrentHashReverseMap<K, V> extends AbstractMap<K, V> implements ReverseMap<K, V> {

    private final ConcurrentMap<K, V> forward = new ConcurrentHashMap<K, V>();
    private final ConcurrentMap<V, Set<K>> reverse = new ConcurrentHashMap<V, Set<K>>();

    @Override
    public synchronized V put(K key, V value) {
        V old = forward.put(key, value);
        // A replaced value loses this key first: put(a,1) then put(a,2) drops 1 from the reverse
        // map.
        if (old != null) {
            unlink(old, key);
        }
        Set<K> keys = reverse.get(value);
        if (keys == null) {
            keys = Collections.newSetFromMap(new ConcurrentHashMap<K, Boolean>());
            reverse.put(value, keys);
        }
        keys.add(key);
        return old;
    }

    @Override
    public synchronized V remove(Object key) {
        V old = forward.remove(key);
        if (old != null) {
            unlink(old, key);
        }
        return old;
    }

    @Override
    public synchronized void clear() {
        forward.clear();
        reverse.clear();
    }

    @Override
    public V get(Object key) {
        return forward.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return forward.containsKey(key);
    }

    @Override
    public Set<K> keySet(V value) {
        Set<K> keys = reverse.get(value);
        // Returns a copy, so callers may change it and later puts do not show in it.
        return keys == null ? new HashSet<K>() : new HashSet<K>(keys);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // The unmodifiable view blocks setValue and removal through entries, which would leave the
        // reverse map stale.
        return Collections.unmodifiableMap(forward).entrySet();
    }

    private void unlink(V value, Object key) {
        Set<K> keys = reverse.get(value);
        if (keys != null) {
            keys.remove(key);
            if (keys.isEmpty()) {
                reverse.remove(value);
            }
        }
    }
}
