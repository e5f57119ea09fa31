/*
 * Builds a JTreeTable over a two-column model: column 0 shows the tree, and column 1 shows the
 * length of each node's text. The test checks that expanding a node inserts rows and that the
 * selection stays with the selected node rather than with its row index.
 */
package com.talnoro.utils.genericGUI.jtreetable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class JTreeTableTest {

    private static class Model extends AbstractColumnTreeTableModel<String> {
        Model(DefaultMutableTreeNode root) {
            super(root, "Name", "Length");
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // TreeTableModel.class in column 0 marks the column that renders the tree.
            return column == 0 ? TreeTableModel.class : Integer.class;
        }

        @Override
        public Object getChild(Object parent, int index) {
            return ((DefaultMutableTreeNode) parent).getChildAt(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return ((DefaultMutableTreeNode) parent).getChildCount();
        }

        @Override
        public Object getValueAt(Object node, int column) {
            // Column 1 holds the length of the node's text, so "bb" gives 2.
            return column == 0 ? node : node.toString().length();
        }
    }

    @Test
    void rowsFollowExpansionAndKeepTheSelectedNode() throws Exception {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
        DefaultMutableTreeNode b = new DefaultMutableTreeNode("bb");
        a.add(new DefaultMutableTreeNode("a1"));
        a.add(new DefaultMutableTreeNode("a2"));
        root.add(a);
        root.add(b);

        JTreeTable[] table = new JTreeTable[1];
        // The table is built and changed on the event dispatch thread.
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new JTreeTable(new Model(root));
            // Before expansion the rows are root, a and bb, so row 2 selects bb.
            table[0].setRowSelectionInterval(2, 2);
            table[0].getTree().expandPath(new TreePath(new Object[] { root, a }));
        });
        // The rows change once the queued table event has run.
        SwingUtilities.invokeAndWait(() -> {
        });
        // root, a, a1, a2 and bb make five rows.
        assertEquals(5, table[0].getRowCount());
        // Row 4 is bb, whose text has length 2.
        assertEquals(2, table[0].getValueAt(4, 1));
        // The selection moved from row 2 to row 4 along with its node.
        assertArrayEquals(new int[] { 4 }, table[0].getSelectedRows());
        assertEquals(b, table[0].getTree().getSelectionPath().getLastPathComponent());
    }
}
