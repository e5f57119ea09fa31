/*
 * Checks that a table action's selection strategy decides which rows are selected after the action
 * has run. Each test action fires a whole-model data change, which in a JTable clears the
 * selection, so any rows selected afterwards were set by the strategy. One four-row table is
 * reused through the test, so each step starts from the selection the step before left, unless it
 * sets one itself.
 */
package com.talnoro.utils.genericGUI.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class AbstractTableActionTest {

    private static JTable table() {
        // One column and no initial rows, so the rows "a" to "d" get indices 0 to 3.
        DefaultTableModel model = new DefaultTableModel(new Object[] { "name" }, 0);
        for (String name : new String[] { "a", "b", "c", "d" }) {
            model.addRow(new Object[] { name });
        }
        return new JTable(model);
    }

    /** An action that refreshes the whole model, as the tag table does, then reports rows. */
    private static AbstractTableAction action(JTable table, SelectionStrategy strategy, Integer... rows) {
        // The rows passed in are what doAction returns; the add strategy treats them as the rows
        // to select.
        return new AbstractTableAction(new ActionAppearance.Builder().name("act").build(), table, strategy) {
            @Override
            protected List<Integer> doAction(ActionEvent e) {
                ((DefaultTableModel) getTable().getModel()).fireTableDataChanged();
                return Arrays.asList(rows);
            }
        };
    }

    private static void run(AbstractTableAction action) {
        action.actionPerformed(new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, "act"));
    }

    @Test
    void strategiesSetTheSelectionAfterTheAction() {
        JTable table = table();
        table.setRowSelectionInterval(1, 2);
        // The re-select strategy brings rows 1 and 2 back after the refresh has cleared them.
        run(action(table, ReSelectSelectionStrategy.getInstance()));
        assertArrayEquals(new int[] { 1, 2 }, table.getSelectedRows());

        // The add strategy selects only the returned row 3; rows 1 and 2 stay unselected.
        run(action(table, AddSelectionStrategy.getInstance(), 3));
        assertArrayEquals(new int[] { 3 }, table.getSelectedRows());

        table.setRowSelectionInterval(0, 0);
        // Row -1 matches no row, so nothing is selected afterwards.
        run(action(table, AddSelectionStrategy.getInstance(), -1));
        assertArrayEquals(new int[] {}, table.getSelectedRows());

        table.setRowSelectionInterval(0, 1);
        // The delete strategy leaves no row selected.
        run(action(table, DeleteSelectionStrategy.getInstance()));
        assertArrayEquals(new int[] {}, table.getSelectedRows());
    }
}
