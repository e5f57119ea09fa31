/*
 * Shows a read-only, two-column table of property names and values inside a scroll pane. Each
 * updateDetails call builds a fresh table model from the given map, one row per entry in the map's
 * iteration order, and installs it on the existing table. A null map empties the table.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.nls.GHMessages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class DbDetailsPanel extends JPanel {

    private static final String[] COL_NAMES = { GHMessages.DbDetailsPanel_property, GHMessages.DbDetailsPanel_value };

    private JTable table;

    public DbDetailsPanel() {
        setLayout();
    }

    private void setLayout() {

        setLayout(new BorderLayout());

        DefaultTableModel detailsTableModel = new DefaultTableModel(COL_NAMES, 0);

        table = new JTable(detailsTableModel) {
            @Override
            public boolean isCellEditable(int x, int y) {
                // No cell is ever editable, whichever model is installed later.
                return false;
            }
        };
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        int rowHeight = table.getRowHeight();
        // The viewport is one row plus a quarter high; for example, a row height of 16 gives 16 +
        // 16/4 = 20 pixels. It is used as both the preferred and the minimum size, so the pane
        // starts compact and scrolls.
        Dimension preferredSize = new Dimension(table.getPreferredSize().width, rowHeight * 1 + rowHeight / 4);

        JScrollPane pane = new JScrollPane(table);
        pane.getViewport().setPreferredSize(preferredSize);
        pane.getViewport().setMinimumSize(preferredSize);

        add(pane, BorderLayout.CENTER);
    }

    public void updateDetails(Map<String, String> newDetails) {
        displayDetails(newDetails);
    }

    private void displayDetails(Map<String, String> detailsMap) {
        Vector<Vector<String>> rowData = new Vector<Vector<String>>();

        if (detailsMap != null) {
            Iterator<Map.Entry<String, String>> entryIter = detailsMap.entrySet().iterator();

            while (entryIter.hasNext()) {
                Map.Entry<String, String> entry = entryIter.next();
                Vector<String> row = new Vector<String>();
                row.add(entry.getKey());
                row.add(entry.getValue());

                rowData.add(row);
            }
        }

        // setDataVector replaces the blank rows made by this constructor, so the row count comes
        // only from rowData.
        DefaultTableModel detailsTableModel = new DefaultTableModel(COL_NAMES, rowData.size());
        detailsTableModel.setDataVector(rowData, new Vector(Arrays.asList(COL_NAMES)));
        // Installing a new model resets any current selection.
        table.setModel(detailsTableModel);
    }
}
