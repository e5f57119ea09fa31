/*
 * Checks that an ObservableMap listener gets a Change with key, old value and new value for every
 * put or remove that alters the map, including removals through the entry set view and clear.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObservableMapTest {

    @Test
    void listenersHearEachRealChange() {
        ObservableMap map = new ObservableMap();
        List<MapChangeListener.Change> changes = new ArrayList<MapChangeListener.Change>();
        map.addListener(changes::add);

        map.put("formatter", "xml");
        map.put("formatter", "xml");
        map.put("formatter", "soap");
        map.remove("formatter");
        map.remove("absent");

        // The repeated put of the same value and the remove of an absent key raise nothing,
        // leaving add, replace and remove.
        assertEquals(3, changes.size());
        assertEquals("formatter", changes.get(0).getKey());
        assertNull(changes.get(0).getOldValue());
        assertEquals("xml", changes.get(1).getOldValue());
        assertEquals("soap", changes.get(1).getNewValue());
        assertEquals("soap", changes.get(2).getOldValue());
        assertNull(changes.get(2).getNewValue());
    }

    @Test
    void clearAndIteratorRemovalAreHeard() {
        ObservableMap map = new ObservableMap();
        map.put("a", 1);
        map.put("b", 2);
        List<Object> removed = new ArrayList<Object>();
        map.addListener(change -> removed.add(change.getKey()));

        // Removal through the entry set view is reported too, and clear reports the remaining
        // entry, so two removals are heard.
        map.entrySet().removeIf(e -> e.getKey().equals("a"));
        assertEquals(1, map.size());
        map.clear();

        assertEquals(0, map.size());
        assertEquals(2, removed.size());
    }
}
