/*
 * A store of most-recently-used lists, each kept under its own id, that MRU combo box models read
 * when they are built and write back whenever the user picks an item.
 */
package com.talnoro.utils.genericGUI.comboboxes;

import java.util.List;

public interface MRUHistorySource {

    /**
     * Returns the list kept under the id, most recent first; null or empty when there is none.
     */
    List<String> getHistory(String id);

    /**
     * Replaces the list kept under the id with the given one, most recent first.
     */
    void setHistory(String id, List<String> history);
}
