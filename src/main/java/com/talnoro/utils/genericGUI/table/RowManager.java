/*
 * Adds and removes the rows of a table that a panel's add and remove buttons act on.
 */
package com.talnoro.utils.genericGUI.table;

public interface RowManager {

    /** Adds a row. */
    void addRow();

    /** Removes the rows at the given view indexes. */
    void removeRows(int[] rows);
}
