/*
 * Exercises the utility collections: a reverse map that tracks which keys hold each value, a
 * two-key map of maps, a container holding one value per class, list helpers that trim trailing
 * nulls, byte-order-mark detection and removal, and indexed unique names.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class CollectionsTest {

    @Test
    void reverseMapFollowsPutsAndRemoves() {
        // keySet(value) returns the keys currently mapped to that value.
        ReverseMap<String, String> map = new ConcurrentHashReverseMap<String, String>();
        map.put("a", "x");
        map.put("b", "x");
        map.put("c", "y");
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), map.keySet("x"));
        // Re-putting "b" moves it from x's key set to y's, and removing "c" drops it from y's.
        map.put("b", "y");
        map.remove("c");
        assertEquals(Collections.singleton("a"), map.keySet("x"));
        assertEquals(Collections.singleton("b"), map.keySet("y"));
        map.clear();
        // After clear the lookup gives an empty set rather than null.
        assertTrue(map.keySet("x").isEmpty());
    }

    @Test
    void map3DropsEmptyFirstKeys() {
        Map3<String, String, String, Integer> map = new ConcurrentHashMap3<String, String, String, Integer>();
        map.put("base", "s1", Collections.singletonMap("p", 1));
        map.put("base", "s2", Collections.singletonMap("q", 2));
        assertEquals(new HashSet<String>(Arrays.asList("s1", "s2")), map.keySet("base"));
        // remove2 returns the inner map it removed, so its entry "p" is still readable.
        assertEquals(Integer.valueOf(1), map.remove2("base", "s1").get("p"));
        map.remove2("base", "s2");
        // Removing the last second key also removes the first key "base".
        assertTrue(map.keySet().isEmpty());
        assertTrue(map.keySet("base").isEmpty());
        assertNull(map.get("base", "s1"));
    }

    @Test
    void heterogeneousContainerHoldsOneValuePerType() {
        HeterogeneousContainer c = HeterogeneousContainer.create();
        // getIfPresent gives null for an absent class, while get throws NoSuchElementException.
        assertNull(c.getIfPresent(String.class));
        assertThrows(NoSuchElementException.class, () -> c.get(String.class));
        // getOrPut stores only when absent, so the second call still returns "first".
        assertEquals("first", c.getOrPut(String.class, "first"));
        assertEquals("first", c.getOrPut(String.class, "second"));
        c.put(Integer.class, 3);
        assertEquals(Integer.valueOf(3), c.get(Integer.class));
    }

    @Test
    void iterablesTrimTrailingNulls() {
        java.util.List<String> list = new java.util.ArrayList<String>(Arrays.asList("a", null, "b", null, null));
        // The last non-null element is "b" at index 2; truncating to 3 drops the trailing nulls
        // but keeps the inner one.
        int last = Iterables.lastIndexOf(list, com.google.common.base.Predicates.notNull());
        assertEquals(2, last);
        Iterables.truncate(list, last + 1);
        assertEquals(Arrays.asList("a", null, "b"), list);
        assertSame("a", Iterables.getFirst(list));
    }

    @Test
    void byteOrderMarksAreFoundAndRemoved() {
        // The UTF-32LE mark FF FE 00 00 starts with the UTF-16LE mark FF FE, so the four-byte mark
        // must win when it is present.
        byte[] utf32le = { (byte) 0xFF, (byte) 0xFE, 0, 0, 'a', 0, 0, 0 };
        assertSame(EncodingTypes.ENCODING_TYPE_UTF32LE, EncodingTypes.getBomEncoding(utf32le));
        assertSame(EncodingTypes.ENCODING_TYPE_UTF16LE, EncodingTypes.getBomEncoding(new byte[] { (byte) 0xFF, (byte) 0xFE, 'a', 0 }));
        // The three-byte UTF-8 mark is stripped; input with no mark gives null encoding.
        assertArrayEquals(new byte[] { 'x' }, EncodingTypes.removeBom(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'x' }));
        assertNull(EncodingTypes.getBomEncoding(new byte[] { 'x' }));
    }

    @Test
    void uniqueNamesGetTheLowestFreeIndex() {
        // A free name comes back bare; with "Sign" and "Sign(1)" taken, the lowest free index is
        // 2, wrapped in the given brackets.
        assertEquals("Sign", UniqueNameGenerator.generateIndexed("Sign", Collections.<String>emptySet(), '(', ')'));
        assertEquals("Sign(2)", UniqueNameGenerator.generateIndexed("Sign", Arrays.asList("Sign", "Sign(1)"), '(', ')'));
    }
}
