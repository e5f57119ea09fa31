/*
 * Checks a sorting view over a table model. It sorts by a column in ascending and descending order
 * and can return to model order. Numbers sort with nulls first, and tied rows keep their model
 * order. View rows map to model rows, and an edit in either the wrapped model or the view shows up
 * in the other. The fixture rows, in model order, are beta, Alpha, gamma and delta, with sizes 10,
 * 9, null and 9.
 */
package com.talnoro.utils.genericGUI.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class TableSorterTest {

    private static DefaultTableModel model() {
        DefaultTableModel model = new DefaultTableModel(new Object[] { "name", "size" }, 0);
        model.addRow(new Object[] { "beta", 10 });
        model.addRow(new Object[] { "Alpha", 9 });
        model.addRow(new Object[] { "gamma", null });
        model.addRow(new Object[] { "delta", 9 });
        return model;
    }

    /**
     * Reads through the sorter rather than the model, so the values come back in view order.
     */
    private static List<Object> column(TableSorter sorter, int column) {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < sorter.getRowCount(); row++) {
            values.add(sorter.getValueAt(row, column));
        }
        return values;
    }

    @Test
    void sortsAscendingDescendingAndBack() {
        TableSorter sorter = new TableSorter(model());
        sorter.setSortingStatus(0, TableSorter.ASCENDING);
        assertEquals(Arrays.asList("Alpha", "beta", "delta", "gamma"), column(sorter, 0));
        sorter.setSortingStatus(0, TableSorter.DESCENDING);
        assertEquals(Arrays.asList("gamma", "delta", "beta", "Alpha"), column(sorter, 0));
        sorter.setSortingStatus(0, TableSorter.NOT_SORTED);
        // NOT_SORTED gives back exactly the model's own row order.
        assertEquals(Arrays.asList("beta", "Alpha", "gamma", "delta"), column(sorter, 0));
    }

    @Test
    void numbersSortByValueWithNullsFirstAndTiesInModelOrder() {
        TableSorter sorter = new TableSorter(model());
        sorter.setSortingStatus(1, TableSorter.ASCENDING);
        // The null size comes first, then the two 9s, then 10, so sizes compare by number.
        assertEquals(Arrays.asList(null, 9, 9, 10), column(sorter, 1));
        // Alpha (model row 1) and delta (model row 3) tie on size 9 and keep their model order.
        assertEquals(Arrays.asList("gamma", "Alpha", "delta", "beta"), column(sorter, 0));
        // View row 1 holds Alpha, which is model row 1.
        assertEquals(1, sorter.modelIndex(1));
    }

    @Test
    void followsChangesInTheWrappedModel() {
        DefaultTableModel model = model();
        TableSorter sorter = new TableSorter(model);
        sorter.setSortingStatus(0, TableSorter.ASCENDING);
        // The sorter follows these model events without another call: aardvark joins at the top,
        // and beta, renamed zeta, moves to the end.
        model.addRow(new Object[] { "aardvark", 1 });
        model.setValueAt("zeta", 0, 0);
        assertEquals(Arrays.asList("aardvark", "Alpha", "delta", "gamma", "zeta"), column(sorter, 0));
        // View row 4 is zeta, which model row 0 holds, so a write through the sorter lands in
        // model row 0.
        sorter.setValueAt("omega", 4, 0);
        assertEquals("omega", model.getValueAt(0, 0));
    }
}
