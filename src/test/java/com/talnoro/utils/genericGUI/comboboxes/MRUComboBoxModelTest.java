/*
 * Checks most-recently-used combo box models backed by an MRUHistorySource. Selecting an item
 * moves it to the front and saves the list up to the model's limit; added elements are appended
 * but not saved; a new model loads the saved history trimmed to its own limit. The browse variant
 * keeps a fixed entry last and never stores it. The browse combo replaces a pick of that entry
 * with whatever the browser callback returns, or keeps the current item when the callback returns
 * null.
 */
package com.talnoro.utils.genericGUI.comboboxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MRUComboBoxModelTest {

    /**
     * setHistory stores a copy, so later changes to the model's list cannot alter what was saved.
     */
    private static class MapSource implements MRUHistorySource {
        final Map<String, List<String>> lists = new HashMap<>();

        @Override
        public List<String> getHistory(String id) {
            return lists.get(id);
        }

        @Override
        public void setHistory(String id, List<String> history) {
            lists.put(id, new ArrayList<>(history));
        }
    }

    private static List<Object> items(MRUComboBoxModel model) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            items.add(model.getElementAt(i));
        }
        return items;
    }

    @Test
    void picksAreKeptMostRecentFirstUpToTheLimit() {
        MapSource source = new MapSource();
        MRUComboBoxModel model = new MRUComboBoxModel("paths", source, 3);
        // Picking b again moves it to the front instead of adding a second copy.
        for (String pick : new String[] { "a", "b", "c", "d", "b" }) {
            model.setSelectedItem(pick);
        }
        // The model holds all four distinct picks, but only as many as the limit of 3 are saved:
        // b, d, c.
        assertEquals(Arrays.asList("b", "d", "c", "a"), items(model));
        assertEquals(Arrays.asList("b", "d", "c"), source.lists.get("paths"));

        MRUComboBoxModel reopened = new MRUComboBoxModel("paths", source, 2);
        // A limit of 2 trims the loaded history, and the first entry becomes the selection.
        assertEquals(Arrays.asList("b", "d"), items(reopened));
        assertEquals("b", reopened.getSelectedItem());
        // History is saved only under the model's own id.
        assertNull(source.lists.get("other"));
    }

    @Test
    void addedItemsAreAppendedAndOnlyPicksAreSaved() {
        MapSource source = new MapSource();
        source.lists.put("fmt", Arrays.asList("x"));
        MRUComboBoxModel model = new MRUComboBoxModel("fmt", source, 5);
        model.addElement("y");
        // x is already present from the loaded history, so adding it again does not duplicate it;
        // y goes after it.
        model.addElement("x");
        assertEquals(Arrays.asList("x", "y"), items(model));
        // Adding elements leaves the saved history unchanged.
        assertEquals(Arrays.asList("x"), source.lists.get("fmt"));
        model.setSelectedItem("y");
        // Selecting y moves it ahead of x and saves both.
        assertEquals(Arrays.asList("y", "x"), source.lists.get("fmt"));
    }

    @Test
    void browseEntryStaysLastAndIsNeverRemembered() {
        MapSource source = new MapSource();
        source.lists.put("roots", Arrays.asList("old1", "old2"));
        MRUBrowseComboBoxModel model = new MRUBrowseComboBoxModel("roots", source, 6, "Show All...");
        assertEquals(Arrays.asList("old1", "old2", "Show All..."), items(model));

        // Removes every entry except the last one, going backwards so that the indices still to be
        // visited stay valid; with 3 entries, i takes 1 and then 0, and the browse entry remains.
        for (int i = model.getSize() - 2; i >= 0; i--) {
            model.removeElementAt(i);
        }
        model.addElement("r1");
        model.addElement("r2");
        // Added items go in before the browse entry, which stays last.
        assertEquals(Arrays.asList("r1", "r2", "Show All..."), items(model));
        // The first added item is expected to become the selection.
        assertEquals("r1", model.getSelectedItem());

        model.setSelectedItem("Show All...");
        // Picking the browse entry on the model alone does not change the selection.
        assertEquals("r1", model.getSelectedItem());
        model.setSelectedItem("r2");
        // The browse entry never enters the saved list, and the removed old entries are gone from
        // it too.
        assertEquals(Arrays.asList("r2", "r1"), source.lists.get("roots"));
    }

    @Test
    void browseEntryInTheComboSelectsWhatTheBrowserReturns() {
        // A null history source is accepted.
        MRUBrowseComboBoxModel model = new MRUBrowseComboBoxModel("roots", null, 6, "Show All...");
        model.addElement("r1");
        Object[] seen = new Object[1];
        // The browser callback receives the current selection as its first argument and returns
        // the item to select.
        MRUBrowseComboBox combo = new MRUBrowseComboBox(model, (current, parent) -> {
            seen[0] = current;
            return "hidden";
        });
        combo.setSelectedItem("Show All...");
        assertEquals("r1", seen[0]);
        // The returned item is selected and added at the front, ahead of r1, while the browse
        // entry stays last.
        assertEquals("hidden", combo.getSelectedItem());
        assertEquals(Arrays.asList("hidden", "r1", "Show All..."), items(model));

        // This combo shares the model, so its current item is "hidden".
        MRUBrowseComboBox cancelling = new MRUBrowseComboBox(model, (current, parent) -> null);
        cancelling.setSelectedItem("Show All...");
        // A null from the browser keeps the previous selection and adds nothing to the model.
        assertEquals("hidden", cancelling.getSelectedItem());
        assertFalse(model.contains(null));
    }
}
