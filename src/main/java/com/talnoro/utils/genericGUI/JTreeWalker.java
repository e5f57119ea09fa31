/*
 * Searches the paths of a tree model in display order (forwards) or its reverse (backwards). A
 * walk may start at a given path, leave that first path out, and stop early at a path matching
 * a stop condition. Each setting returns a new walker, so one walker can be reused.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.google.common.base.Predicate;

public class JTreeWalker {

    private final TreeModel m_model;
    private final boolean m_forwards;
    private final TreePath m_start;
    private final boolean m_includeFirst;
    private final Predicate<? super TreePath> m_stop;

    /** A forwards walker over the model that starts at the root and includes it. */
    public JTreeWalker(TreeModel model) {
        this(model, true, null, true, null);
    }

    private JTreeWalker(TreeModel model, boolean forwards, TreePath start, boolean includeFirst, Predicate<? super TreePath> stop) {
        m_model = model;
        m_forwards = forwards;
        m_start = start;
        m_includeFirst = includeFirst;
        m_stop = stop;
    }

    /** Walks in display order: a node, then its children from first to last. */
    public JTreeWalker forwards() {
        return new JTreeWalker(m_model, true, m_start, m_includeFirst, m_stop);
    }

    /** Walks in reverse display order: a node's children from last to first, then the node. */
    public JTreeWalker backwards() {
        return new JTreeWalker(m_model, false, m_start, m_includeFirst, m_stop);
    }

    /** Starts the walk at the given path; null starts at the beginning of the walk. */
    public JTreeWalker startingAt(TreePath start) {
        return new JTreeWalker(m_model, m_forwards, start, m_includeFirst, m_stop);
    }

    /** The first path of the walk is tested too. */
    public JTreeWalker includeFirstPath() {
        return new JTreeWalker(m_model, m_forwards, m_start, true, m_stop);
    }

    /** The first path of the walk is passed over without testing. */
    public JTreeWalker exludeFirstPath() {
        return new JTreeWalker(m_model, m_forwards, m_start, false, m_stop);
    }

    /** Ends the walk, after testing it, at the first path matching the given condition. */
    public JTreeWalker stopWhen(Predicate<? super TreePath> stop) {
        return new JTreeWalker(m_model, m_forwards, m_start, m_includeFirst, stop);
    }

    /**
     * Walks the tree below (and including) root and returns the first path matching the
     * predicate, or null when the walk ends or stops without a match.
     */
    public TreePath search(TreePath root, Predicate<? super TreePath> predicate) {
        Walk walk = new Walk(predicate);
        walk.visit(root);
        return walk.m_found;
    }

    private final class Walk {
        private final Predicate<? super TreePath> m_predicate;
        private boolean m_started = m_start == null;
        private boolean m_first = true;
        private boolean m_done;
        private TreePath m_found;

        Walk(Predicate<? super TreePath> predicate) {
            m_predicate = predicate;
        }

        void visit(TreePath path) {
            if (m_forwards) {
                test(path);
            }
            Object node = path.getLastPathComponent();
            int count = m_model.getChildCount(node);
            for (int i = 0; i < count && !m_done; i++) {
                int index = m_forwards ? i : count - 1 - i;
                visit(path.pathByAddingChild(m_model.getChild(node, index)));
            }
            if (!m_forwards && !m_done) {
                test(path);
            }
        }

        private void test(TreePath path) {
            if (m_done) {
                return;
            }
            if (!m_started) {
                if (!path.equals(m_start)) {
                    return;
                }
                m_started = true;
            }
            boolean first = m_first;
            m_first = false;
            if (!(first && !m_includeFirst) && m_predicate.apply(path)) {
                m_found = path;
                m_done = true;
            } else if (m_stop != null && m_stop.apply(path)) {
                m_done = true;
            }
        }
    }
}
