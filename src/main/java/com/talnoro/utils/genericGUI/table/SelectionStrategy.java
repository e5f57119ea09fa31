/*
 * Decides what a table selects after a table action has run.
 */
package com.talnoro.utils.genericGUI.table;

import java.util.List;

import javax.swing.JTable;

public interface SelectionStrategy {

    /**
     * Sets the selection of the table after an action.
     *
     * @param table the table
     * @param selectedBefore the rows selected before the action ran
     * @param rows the rows the action reported (for example a row it added); -1 stands for none
     */
    void updateSelection(JTable table, int[] selectedBefore, List<Integer> rows);
}
