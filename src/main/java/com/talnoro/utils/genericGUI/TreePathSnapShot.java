/*
 * Records which paths of a tree are expanded, so they can be expanded again after the model has
 * been reloaded (a reload collapses the nodes below the reloaded one).
 */
package com.talnoro.utils.genericGUI;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreePathSnapShot {

    private final List<TreePath> m_expanded = new ArrayList<>();

    /** Records the paths of the tree that are expanded now. */
    public TreePathSnapShot(JTree tree) {
        Object root = tree.getModel().getRoot();
        if (root != null) {
            Enumeration<TreePath> paths = tree.getExpandedDescendants(new TreePath(root));
            if (paths != null) {
                while (paths.hasMoreElements()) {
                    m_expanded.add(paths.nextElement());
                }
            }
        }
    }

    /** Expands again each recorded path, in the order they were recorded. */
    public void expandPaths(JTree tree) {
        for (TreePath path : m_expanded) {
            tree.expandPath(path);
        }
    }
}
