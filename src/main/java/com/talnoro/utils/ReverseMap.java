package com.talnoro.utils;

import java.util.Map;
import java.util.Set;

/**
 * A map that can also give the keys that hold a value.
 */
public interface ReverseMap<K, V> extends Map<K, V> {

    /**
     * @return a copy of the keys whose value equals the given value; empty when there are none
     */
    Set<K> keySet(V value);
}
