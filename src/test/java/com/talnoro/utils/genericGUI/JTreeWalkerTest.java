/*
 * Walks a small fixed tree with JTreeWalker the way the cycle buttons do. findNext first searches
 * past the current selection; if nothing matches, it restarts from the top and searches up to the
 * selection, which gives wrap-around. The tests check forward order, backward order, a single
 * match and no match.
 */
package com.talnoro.utils.genericGUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

class JTreeWalkerTest {

    // root
    //   a
    //     a1
    //     a2
    //   b
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
    private final DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
    private final DefaultMutableTreeNode a1 = new DefaultMutableTreeNode("a1");
    private final DefaultMutableTreeNode a2 = new DefaultMutableTreeNode("a2");
    private final DefaultMutableTreeNode b = new DefaultMutableTreeNode("b");
    /**
     * The model is built in the constructor after the nodes are linked, so it sees the whole tree.
     */
    private final DefaultTreeModel model;

    JTreeWalkerTest() {
        root.add(a);
        a.add(a1);
        a.add(a2);
        root.add(b);
        model = new DefaultTreeModel(root);
    }

    private static TreePath path(DefaultMutableTreeNode node) {
        return new TreePath(node.getPath());
    }

    /**
     * A path matches on its last node's toString, which for these nodes is the name given to the
     * constructor.
     */
    private static Predicate<TreePath> named(final String... names) {
        return p -> java.util.Arrays.asList(names).contains(p.getLastPathComponent().toString());
    }

    /** The search the cycle buttons make: after the selection, then from the start up to it. */
    private static TreePath findNext(JTreeWalker walker, TreePath root, TreePath selected, Predicate<TreePath> p) {
        // With nothing selected, a plain search from the root returns the first match in the
        // walker's direction.
        if (selected == null) {
            return walker.search(root, p);
        }
        // Starting at the selection and excluding it finds the next match strictly after it.
        TreePath found = walker.startingAt(selected).exludeFirstPath().search(root, p);
        if (found != null) {
            return found;
        }
        // This is the wrap pass: it starts from the beginning, includes the first path, and stops
        // at the selection. The single-match test expects it to return the selection itself, so
        // stopping there still lets the selection match.
        return walker.startingAt(null).includeFirstPath().stopWhen(Predicates.equalTo(selected)).search(root, p);
    }

    @Test
    void forwardsWalksInDisplayOrderAndWrapsAround() {
        JTreeWalker walker = new JTreeWalker(model).forwards();
        Predicate<TreePath> leaves = named("a1", "a2", "b");
        TreePath r = path(root);
        // The root's name is not in the match list, so the first forward match is a1.
        assertEquals(path(a1), findNext(walker, r, null, leaves));
        assertEquals(path(a2), findNext(walker, r, path(a1), leaves));
        assertEquals(path(b), findNext(walker, r, path(a2), leaves));
        // Nothing matches after b, so the wrap pass from the top finds a1.
        assertEquals(path(a1), findNext(walker, r, path(b), leaves));
    }

    @Test
    void backwardsWalksInReverseDisplayOrder() {
        // Calling backwards after forwards checks that the later direction call wins.
        JTreeWalker walker = new JTreeWalker(model).forwards().backwards();
        Predicate<TreePath> leaves = named("a1", "a2", "b");
        TreePath r = path(root);
        // Going backwards with no selection starts from the end of the display order, so b comes
        // first.
        assertEquals(path(b), findNext(walker, r, null, leaves));
        assertEquals(path(a2), findNext(walker, r, path(b), leaves));
        assertEquals(path(a1), findNext(walker, r, path(a2), leaves));
        // Before a1 only a and the root remain, and neither matches, so the wrap pass returns b.
        assertEquals(path(b), findNext(walker, r, path(a1), leaves));
    }

    @Test
    void onlyMatchIsTheSelectionItselfAndNoMatchIsNull() {
        JTreeWalker walker = new JTreeWalker(model);
        TreePath r = path(root);
        // a2 is the only match: the pass after it finds nothing, and the wrap pass ends on a2
        // itself.
        assertEquals(path(a2), findNext(walker, r, path(a2), named("a2")));
        // With no match in either pass, the result is null.
        assertNull(findNext(walker, r, path(a2), named("none")));
    }
}
