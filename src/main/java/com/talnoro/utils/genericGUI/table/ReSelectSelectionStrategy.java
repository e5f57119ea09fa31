/*
 * After an action that changes rows in place: selects again the rows that were selected before it
 * ran (those still in the table), since a model refresh clears the selection.
 */
package com.talnoro.utils.genericGUI.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public final class ReSelectSelectionStrategy implements SelectionStrategy {

    private static final ReSelectSelectionStrategy INSTANCE = new ReSelectSelectionStrategy();

    private ReSelectSelectionStrategy() {
    }

    public static ReSelectSelectionStrategy getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateSelection(JTable table, int[] selectedBefore, List<Integer> rows) {
        List<Integer> before = new ArrayList<Integer>();
        for (int row : selectedBefore) {
            before.add(row);
        }
        JTableUtils.selectRows(table, before);
    }
}
