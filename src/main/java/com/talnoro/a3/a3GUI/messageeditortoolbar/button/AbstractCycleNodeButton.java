/*
 * Provides a toolbar button that moves the message tree's selection to the next node accepted by a
 * predicate, wrapping around to the start of the tree. The constructor turns the node predicate
 * into a path predicate, wraps it in a CycleAction and optionally binds a key to that action. Each
 * press asks a walker from createWalker for the first match after the selection. If there is none,
 * it searches again from the root up to the selection. It then either selects the match or shows a
 * dialog saying that nothing, or nothing else, matched.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarButtonContext;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.JTreeWalker;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public abstract class AbstractCycleNodeButton implements MessageEditorToolbarButton {
    private final JButton button;

    public AbstractCycleNodeButton(MessageTree tree, Predicate<MessageFieldNode> mfnCyclePredicate, String iconPath, String tooltip,
            KeyStroke keyStroke, String actionName) {
        // The tree is required because both the key binding and every search use it.
        if(tree == null) {
            throw new IllegalArgumentException("@tree must be non null.");
        }

        final Predicate<TreePath> pathCyclePredicate;

        // The node predicate is applied to paths through MessageTree.PATH_TO_MFN_FN. With no
        // predicate nothing ever matches, so every press ends in the "no nodes" dialog.
        if(mfnCyclePredicate != null) {
            pathCyclePredicate = Predicates.compose(mfnCyclePredicate, MessageTree.PATH_TO_MFN_FN);
        } else {
            pathCyclePredicate = Predicates.alwaysFalse();
        }

        CycleAction action = new CycleAction(tree, pathCyclePredicate);

        // The key is bound only when both a stroke and a name are given. The input map links the
        // stroke to the name and the action map links the name to the action, so both entries are
        // needed. WHEN_IN_FOCUSED_WINDOW makes the key work whenever the tree's window has focus.
        if (keyStroke != null && actionName != null) {
            // Add accelerator key.
            tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
            tree.getActionMap().put(actionName, action);
        }

        // Building the button from the action makes a click and the key run the same CycleAction.
        this.button = new JButton(action);
        this.button.setIcon(GeneralGUIUtils.getIcon(iconPath));
        this.button.setToolTipText(tooltip);
        this.button.setFocusPainted(false);
    }

    @Override
    public JComponent getComponent(ToolbarButtonContext context) {
        return this.button;
    }

    @Override
    public void initFromContext(ToolbarButtonContext context) {
        // Nothing to do.
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Nothing to do.
    }

    /**
     * Allows for sub-classes to specify alternate tree iteration behaviour.
     *
     * @param tree - the tree to iterate over.
     * @return A walker capable of walking over the given tree. Should not return null.
     */
    protected JTreeWalker createWalker(JTree tree) {
        // Subclasses may override this to change the walk order; by default the tree is walked
        // forwards.
        return new JTreeWalker(tree.getModel()).forwards();
    }

    private final class CycleAction extends AbstractAction {
        private final MessageTree tree;
        private final Predicate<TreePath> pathCyclePredicate;

        public CycleAction(MessageTree tree, Predicate<TreePath> pathCyclePredicate) {
            this.tree = tree;
            this.pathCyclePredicate = pathCyclePredicate;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TreePath selectedPath = this.tree.getTree().getSelectionPath();

            // A null selection is passed on, and findNext then searches from the top of the tree.
            TreePath found = findNext(selectedPath);

            // No matching node in the tree.
            if (found == null) {
                JOptionPane.showMessageDialog(this.tree.getTree(), GHMessages.AbstractCycleNodeButton_noNodesMessage,
                        GHMessages.AbstractCycleNodeButton_noNodesTitle, JOptionPane.INFORMATION_MESSAGE);
            }
            // We didn't progress anywhere.
            else if (found.equals(selectedPath)) {
                // A result equal to the selection means the only match found is the node that is
                // already selected.
                JOptionPane.showMessageDialog(this.tree.getTree(), GHMessages.AbstractCycleNodeButton_noOtherNodesMessage,
                        GHMessages.AbstractCycleNodeButton_noOtherNodesTitle, JOptionPane.INFORMATION_MESSAGE);
            }
            // Move to the next matching node.
            else {
                // The cast holds because the predicate reads each path's last component as a
                // MessageFieldNode.
                this.tree.selectNode((MessageFieldNode) found.getLastPathComponent());
            }
        }

        private TreePath findNext(TreePath selectedPath) {
            TreePath root = new TreePath(this.tree.getTree().getModel().getRoot());

            // The hourglass cursor is reset in the finally block, so a failed search does not
            // leave it showing.
            AbstractCycleNodeButton.this.button.setCursor(GeneralGUIUtils.HOURGLASS_CURSOR);
            try {
                JTreeWalker walker = createWalker(this.tree.getTree());
                if (selectedPath == null) {
                    // No selection in the tree. Find the first valid node
                    // in the tree.
                    return walker.search(root, this.pathCyclePredicate);
                }

                // Try to find a node after the last selected.
                final TreePath found = walker.startingAt(selectedPath).exludeFirstPath().search(root, this.pathCyclePredicate);
                // Example: A, B and C match, in tree order. With B selected, the first search
                // returns C. With C selected, it returns null, and the wrap-around search from the
                // root finds A before it reaches C.
                if (found != null) {
                    return found;
                }

                // Nothing after the selection. Search from the start,
                // stopping once we hit the selected path again.
                return walker.startingAt(null).includeFirstPath().stopWhen(Predicates.equalTo(selectedPath))
                        .search(root, this.pathCyclePredicate);
            } finally {
                AbstractCycleNodeButton.this.button.setCursor(GeneralGUIUtils.DEFAULT_CURSOR);
            }
        }
    }
}
