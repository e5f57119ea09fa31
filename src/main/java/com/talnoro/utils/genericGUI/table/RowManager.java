/*
 * Marks the owner of the rows of a table that a panel's add and remove buttons act on.
 */
package com.talnoro.utils.genericGUI.table;

public interface RowManager {
}
