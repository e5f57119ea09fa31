/*
 * Exercises GeneralGUIUtils helpers. Table column widths are saved as a comma-separated string and
 * restored, and a restore must ignore a string for another column count, a string with a
 * non-numeric part, or null. The tests also cover picking the row to select after a delete,
 * turning a ButtonGroup's selected action command into an enum constant, placeholder icons for
 * images that cannot be found, and expanding or collapsing JTree levels.
 */
package com.talnoro.utils.genericGUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class GeneralGUIUtilsTest {

    /**
     * The constant names double as the radio buttons' action commands.
     */
    private enum Scope { GLOBAL, SCHEMA_SPECIFIC }

    @Test
    void columnWidthsRoundTripAndBadStatesAreIgnored() {
        JTable table = new JTable(1, 3);
        // Widths are set directly, and the saved string lists them in column order, here
        // 120,80,200.
        table.getColumnModel().getColumn(0).setWidth(120);
        table.getColumnModel().getColumn(1).setWidth(80);
        table.getColumnModel().getColumn(2).setWidth(200);
        String state = GeneralGUIUtils.getColumnWidthsAsString(table);
        assertEquals("120,80,200", state);

        JTable other = new JTable(1, 3);
        // A restore is expected to set the preferred width as well as the current one, so that
        // layout keeps the restored value.
        GeneralGUIUtils.restoreColumns(other, state);
        assertEquals(state, GeneralGUIUtils.getColumnWidthsAsString(other));
        assertEquals(80, other.getColumnModel().getColumn(1).getPreferredWidth());

        // None of the bad states below may change the widths: two values for three columns, a
        // non-number in the middle, and null.
        String before = GeneralGUIUtils.getColumnWidthsAsString(other);
        GeneralGUIUtils.restoreColumns(other, "10,20"); // saved for another number of columns
        GeneralGUIUtils.restoreColumns(other, "10,x,30");
        GeneralGUIUtils.restoreColumns(other, null);
        assertEquals(before, GeneralGUIUtils.getColumnWidthsAsString(other));
    }

    @Test
    void selectionAfterDeleteStaysInTheList() {
        // All three expectations fit one rule: keep the deleted position, clamp it to the last
        // remaining index, and give -1 when the list is empty; min(1, 3-1) = 1 and min(3, 3-1) =
        // 2.
        assertEquals(1, GeneralGUIUtils.getIndexToSelectAfterDelete(3, 1)); // next item moved up
        assertEquals(2, GeneralGUIUtils.getIndexToSelectAfterDelete(3, 3)); // the last was deleted
        assertEquals(-1, GeneralGUIUtils.getIndexToSelectAfterDelete(0, 0)); // nothing left
    }

    @Test
    void buttonGroupSelectionMapsActionCommandsToEnums() {
        ButtonGroup group = new ButtonGroup();
        for (Scope s : Scope.values()) {
            JRadioButton b = new JRadioButton(s.name());
            b.setActionCommand(s.name());
            group.add(b);
        }
        // With no button selected, the lookup returns null rather than a constant.
        assertNull(GeneralGUIUtils.getButtonSelection(group, Scope.class));
        // Selection goes by action command string, and getButtonSelection turns the selected
        // command back into the Scope constant of the same name.
        GeneralGUIUtils.setButtonSelection(group, Scope.SCHEMA_SPECIFIC.name());
        assertEquals(Scope.SCHEMA_SPECIFIC, GeneralGUIUtils.getButtonSelection(group, Scope.class));
        assertTrue(GeneralGUIUtils.getButton(group, Scope.SCHEMA_SPECIFIC.name()).isSelected());
        // Selecting another button in a ButtonGroup deselects the first, so the result switches to
        // GLOBAL.
        GeneralGUIUtils.setButtonSelection(group, Scope.GLOBAL.name());
        assertEquals(Scope.GLOBAL, GeneralGUIUtils.getButtonSelection(group, Scope.class));
    }

    @Test
    void missingImagesGiveCachedBlankPlaceholdersOfTheImpliedSize() {
        // No resource exists at this path, yet a 16 by 16 icon comes back instead of null.
        ImageIcon icon = GeneralGUIUtils.getIcon("com/talnoro/none/missing.png");
        assertEquals(16, icon.getIconWidth());
        assertEquals(16, icon.getIconHeight());
        // A second request returns the same instance, so the placeholder is cached by path.
        assertSame(icon, GeneralGUIUtils.getIcon("com/talnoro/none/missing.png"));
        // The size follows from the image name here: big32.gif yields a placeholder 32 pixels
        // wide.
        assertEquals(32, GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/none/big32.gif").getIconWidth());
        // Images from the shared registry are expected to be 16 pixels wide.
        assertEquals(16, ImageRegistry.getImage(SharedImages.DELETE).getIconWidth());
    }

    @Test
    void expandToDepthOpensOnlyTheGivenNumberOfLevels() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode child = new DefaultMutableTreeNode("child");
        DefaultMutableTreeNode grandChild = new DefaultMutableTreeNode("grandChild");
        root.add(child);
        child.add(grandChild);
        grandChild.add(new DefaultMutableTreeNode("leaf"));
        JTree tree = new JTree(root);
        // Collapsing row 0 closes the root, so any expansion seen afterwards comes from
        // expandToDepth.
        tree.collapseRow(0);

        // Depth 2 opens the root and the child level; grandChild stays closed even though it has a
        // leaf below it.
        GeneralGUIUtils.expandToDepth(tree, new TreePath(root), 2);
        assertTrue(tree.isExpanded(new TreePath(root)));
        assertTrue(tree.isExpanded(new TreePath(child.getPath())));
        assertFalse(tree.isExpanded(new TreePath(grandChild.getPath())));

        // collapseAllNodes has to close nested nodes too, and expandAllNodes has to reach the
        // deepest level that is not a leaf.
        GeneralGUIUtils.collapseAllNodes(tree);
        assertFalse(tree.isExpanded(new TreePath(child.getPath())));
        GeneralGUIUtils.expandAllNodes(tree);
        assertTrue(tree.isExpanded(new TreePath(grandChild.getPath())));
    }
}
