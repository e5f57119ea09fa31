/*
 * Adapts a MessageFieldNode hierarchy to Swing's TreeModel so a tree view can show it. Every
 * Object argument is cast to MessageFieldNode, so callers must pass only nodes of this tree. The
 * root is either supplied or built by createDefaultRoot; setRoot and resetRoot replace it and tell
 * every listener that the whole structure changed. Listeners live in a copy-on-write set, so a
 * listener may add or remove listeners while an event is being delivered without breaking the
 * loop. valueForPathChanged never edits a node; it only reports which node changed.
 */
package com.talnoro.schema.roots;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.type.NativeTypes;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A simple tree model that uses the MessageFieldNode object as the root element.
 */
public class SimpleMessageTreeModel implements TreeModel {

    /**
	 * Tracks listeners registered to this model.
	 */
    private final Set<TreeModelListener> m_listeners = new CopyOnWriteArraySet< >();

    /** The root element of the tree */
    private MessageFieldNode m_root;

    private static final String DEFAULT_ROOT_NAME = GHMessages.SimpleMessageTreeModel_msgPreview;
	private static MessageFieldNode createDefaultRoot() {
	    // Builds a new message-typed node on every call, so each reset gets its own root rather
	    // than one shared with an earlier model; the local name hides the field.
	    final MessageFieldNode m_root = MessageFieldNodes.create(DEFAULT_ROOT_NAME,  NativeTypes.MESSAGE.getInstance());
	    final Definition def = SchemaElementFactory.createDefinition();
	    // The root carries an empty definition, so code that reads the root's associated
	    // definition finds one even before real content is set.
	    def.setID("Empty Assoc Def"); //$NON-NLS-1$
	    m_root.setAssocDef(def.asAssocDef());
	    return m_root;
	}

    /**
     * Create a new tree model with default settings
     */
    public SimpleMessageTreeModel() {
        this(createDefaultRoot());
    }

    /**
     * Create a new tree model
     * @param root  The element to use as the root of the tree.
     */
    public SimpleMessageTreeModel(MessageFieldNode root) {
        m_root = root;
    }


    @Override
    public void addTreeModelListener(TreeModelListener l) {
        m_listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        m_listeners.remove(l);
    }

    /**
     * Fire the tree structure changed event
     */
    public void fireTreeStructureChanged(){
        for (TreeModelListener listener : m_listeners) {
            // The event's path holds only the root, so listeners treat the entire tree as changed
            // rather than a single branch.
            TreeModelEvent event = new TreeModelEvent(this, new Object[] {getRoot()});
            listener.treeStructureChanged(event);
        }
    }

    @Override
    public Object getChild(Object parent, int index) {
        MessageFieldNode parentMfn = (MessageFieldNode) parent;
        return parentMfn.getChild(index);
    }

    @Override
    public int getChildCount(Object parent) {
        MessageFieldNode parentMfn = (MessageFieldNode) parent;
        return parentMfn.getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        MessageFieldNode parentMfn = (MessageFieldNode) parent;
        MessageFieldNode childMfn = (MessageFieldNode) child;
        // Returns -1 when the child is null or hangs under a different parent, as TreeModel
        // requires; a node whose parent is some other node gives -1, not its index within that
        // other parent.
        return childMfn != null && childMfn.getParent() == parentMfn ? childMfn.getIndex() : -1;
    }

    @Override
    public MessageFieldNode getRoot() {
        return m_root;
    }

    @Override
    public boolean isLeaf(Object node) {
        MessageFieldNode mfn = (MessageFieldNode) node;
        return mfn.isLeaf();
    }

    
    /**
     * Swaps in a new default root and fires a structure change, which empties what the tree view
     * shows.
     */
    public final void resetRoot() {
    	setRoot(createDefaultRoot());
    }
    
    public final void setRoot(MessageFieldNode root) {
    	m_root = root;
    	fireTreeStructureChanged();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        for (TreeModelListener listener : m_listeners) {
            // With no path, the root is reported as changed, with null index and child arrays.
            if(path == null) {
                listener.treeNodesChanged(new TreeModelEvent(this, new TreePath(getRoot()),null, null));
            } else if(getParentPath(path) != null) {
                // For a path such as [root, a, b], the event names the parent path [root, a], b's
                // own index, and b itself.
                listener.treeNodesChanged(new TreeModelEvent(this,getParentPath( path),
                        new int[]{getChild( path).getIndex()},
                        new Object[]{getChild( path)}));
            } else {
                // A path of one component is the root, which has no parent, so the path itself is
                // reported.
                listener.treeNodesChanged(new TreeModelEvent(this,path,null, null));
            }
        }
    }

    private MessageFieldNode getChild(TreePath path){
        Object object = path.getLastPathComponent();
        return (MessageFieldNode) object;
    }

    private TreePath getParentPath(TreePath path){
        return path.getParentPath();
    }
}
