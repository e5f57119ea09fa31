/*
 * Keeps a table's column widths in an MRU history source, as the text GeneralGUIUtils writes
 * (e.g. "120,80,200"), so a screen opens with the widths the user last left.
 */
package com.talnoro.utils.genericGUI;

import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

public final class TableColumnPersistor {

    private TableColumnPersistor() {
    }

    /**
     * Applies the widths kept under the key, or the default widths when none are kept.
     */
    public static void restoreColumns(JTable table, MRUHistorySource source, String key, String defaultState) {
        List<String> history = source.getHistory(key);
        String state = history == null || history.isEmpty() ? defaultState : history.get(0);
        GeneralGUIUtils.restoreColumns(table, state);
    }

    /**
     * Keeps the table's current widths under the key. The default is what a later restore falls
     * back to, so it is not kept when the widths are the same as it.
     */
    public static void persistColumns(JTable table, MRUHistorySource source, String key, String defaultState) {
        String state = GeneralGUIUtils.getColumnWidthsAsString(table);
        if (state.equals(defaultState)) {
            source.setHistory(key, Collections.<String>emptyList());
        } else {
            source.setHistory(key, Collections.singletonList(state));
        }
    }
}
