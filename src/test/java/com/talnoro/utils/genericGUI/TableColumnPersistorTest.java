/*
 * Saves a table's column widths to an MRUHistorySource under a key with TableColumnPersistor, then
 * reads them back into a fresh table. A key with no saved entry falls back to the default widths
 * string that the caller supplies.
 */
package com.talnoro.utils.genericGUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

class TableColumnPersistorTest {

    /**
     * An in-memory history store keyed by id; getHistory returns null for an id that was never
     * stored.
     */
    private static class MapSource implements MRUHistorySource {
        final Map<String, List<String>> m_lists = new HashMap<>();

        @Override
        public List<String> getHistory(String id) {
            return m_lists.get(id);
        }

        @Override
        public void setHistory(String id, List<String> history) {
            m_lists.put(id, history);
        }
    }

    @Test
    void persistedWidthsAreRestoredUnderTheirKeyAndTheDefaultOtherwise() {
        MapSource source = new MapSource();
        JTable saved = new JTable(1, 3);
        // Widths are set through the GeneralGUIUtils string form, so the value to be saved is
        // known in advance.
        GeneralGUIUtils.restoreColumns(saved, "120,80,200");
        TableColumnPersistor.persistColumns(saved, source, "params", "");

        JTable restored = new JTable(1, 3);
        // The widths come back under the same key, so the empty default is not used.
        TableColumnPersistor.restoreColumns(restored, source, "params", "");
        assertEquals("120,80,200", GeneralGUIUtils.getColumnWidthsAsString(restored));

        JTable other = new JTable(1, 3);
        // Nothing is stored under "other", so the default 50,60,70 is applied instead.
        TableColumnPersistor.restoreColumns(other, source, "other", "50,60,70");
        assertEquals("50,60,70", GeneralGUIUtils.getColumnWidthsAsString(other));
    }
}
