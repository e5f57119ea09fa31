package com.talnoro.utils;

import java.util.Map;
import java.util.Set;

/**
 * Maps a pair of keys (K1, K2) to a map from K3 to V.
 */
public interface Map3<K1, K2, K3, V> {

    /**
     * Stores the map under the pair of keys.
     *
     * @return the map stored there before, or null
     */
    Map<K3, V> put(K1 key1, K2 key2, Map<K3, V> value);

    /**
     * @return the map stored under the pair of keys, or null
     */
    Map<K3, V> get(K1 key1, K2 key2);

    /**
     * Removes the map stored under the pair of keys.
     *
     * @return the map removed, or null
     */
    Map<K3, V> remove2(K1 key1, K2 key2);

    /**
     * @return the first keys that hold at least one map
     */
    Set<K1> keySet();

    /**
     * @return the second keys stored with the first key; empty when there are none
     */
    Set<K2> keySet(K1 key1);
}
