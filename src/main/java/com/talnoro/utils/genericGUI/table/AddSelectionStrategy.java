/*
 * After an action that adds rows: selects the rows it reported and scrolls to the first. When it
 * reports none, the selection is left as it is.
 */
package com.talnoro.utils.genericGUI.table;

import java.util.List;

import javax.swing.JTable;

public final class AddSelectionStrategy implements SelectionStrategy {

    private static final AddSelectionStrategy INSTANCE = new AddSelectionStrategy();

    private AddSelectionStrategy() {
    }

    public static AddSelectionStrategy getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateSelection(JTable table, int[] selectedBefore, List<Integer> rows) {
        JTableUtils.selectRows(table, rows);
    }
}
