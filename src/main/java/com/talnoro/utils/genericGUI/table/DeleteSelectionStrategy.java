/*
 * After an action that deletes rows: the old selection is cleared, and only the rows the action
 * reported, if any, are selected.
 */
package com.talnoro.utils.genericGUI.table;

import java.util.List;

import javax.swing.JTable;

public final class DeleteSelectionStrategy implements SelectionStrategy {

    private static final DeleteSelectionStrategy INSTANCE = new DeleteSelectionStrategy();

    private DeleteSelectionStrategy() {
    }

    public static DeleteSelectionStrategy getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateSelection(JTable table, int[] selectedBefore, List<Integer> rows) {
        table.clearSelection();
        JTableUtils.selectRows(table, rows);
    }
}
