/*
 * Adapts a tree of MessageFieldNode objects to the Swing TreeModel interface; each navigation
 * method casts its Object argument to MessageFieldNode and delegates to that node. The root is
 * either a node passed to the constructor or a placeholder named "Message Preview" that carries an
 * empty definition. setRoot and resetRoot replace the root and then tell every listener that the
 * whole structure changed.
 */
package com.talnoro.a3.a3utils.schema.roots;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.type.TypeManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A TreeModel for representing simple structures as a tree.
 *
 */
public class SimpleMessageTreeModel implements TreeModel
{
    private static final String DEFAULT_ROOT_NAME = "Message Preview";

    /**
     * Each call builds a new node and a new definition, so a model reset with resetRoot never
     * shares its placeholder root with another model. The definition's id is "Empty Assoc Def" and
     * is attached to the root as its associated definition.
     */
    private static MessageFieldNode createDefaultRoot()
    {
        final MessageFieldNode root = MessageFieldNodes.create( DEFAULT_ROOT_NAME,
                TypeManager.getTypeManager().getPrimitiveType( 12 )
        );
        final Definition def = SchemaElementFactory.createDefinition();
        def.setID( "Empty Assoc Def" );

        root.setAssocDef( def.asAssocDef() );

        return root;
    }

    /**
     * In a copy-on-write set, each loop in this class walks a snapshot, so a listener may add or
     * remove listeners while an event is being dispatched. Adding the same listener twice keeps
     * one entry.
     */
    private final Set<TreeModelListener> m_listeners = new CopyOnWriteArraySet<TreeModelListener>();
    private       MessageFieldNode       m_root;

    /**
     * @see #SimpleMessageTreeModel(MessageFieldNode)
     */
    public SimpleMessageTreeModel()
    {
        this( createDefaultRoot() );
    }

    /**
     * Creates a TreeModel with the given root at its root.
     */
    public SimpleMessageTreeModel( final MessageFieldNode root )
    {
        this.m_root = root;
    }

    @Override
    public void addTreeModelListener( final TreeModelListener l )
    {
        this.m_listeners.add( l );
    }

    @Override
    public void removeTreeModelListener( final TreeModelListener l )
    {
        this.m_listeners.remove( l );
    }

    /**
     * Fires a TreeStructureChanged event to the registered listeners; if none
     * are registered then nothing happens.
     */
    public void fireTreeStructureChanged()
    {
        for ( final TreeModelListener listener : this.m_listeners )
        {
            // Each event names only the root as its path, which tells listeners to reload the
            // entire tree rather than a single branch.
            final TreeModelEvent event = new TreeModelEvent( this, new Object[] { getRoot() } );
            listener.treeStructureChanged( event );
        }
    }

    @Override
    public Object getChild( final Object parent, final int index )
    {
        // Every node handed to this model must be a MessageFieldNode; any other object fails here
        // with a ClassCastException.
        final MessageFieldNode parentMfn = (MessageFieldNode) parent;
        return parentMfn.getChild(index);
    }

    @Override
    public int getChildCount( final Object parent )
    {
        final MessageFieldNode parentMfn = (MessageFieldNode) parent;
        return parentMfn.getChildCount();
    }

    @Override
    public int getIndexOfChild( final Object parent, final Object child )
    {
        final MessageFieldNode parentMfn = (MessageFieldNode) parent;
        final MessageFieldNode childMfn = (MessageFieldNode) child;

        return parentMfn.getIndex(childMfn);
    }

    @Override
    public MessageFieldNode getRoot()
    {
        return this.m_root;
    }

    @Override
    public boolean isLeaf( final Object node )
    {
        final MessageFieldNode mfn = (MessageFieldNode) node;
        return mfn.isLeaf();
    }

    public final void resetRoot()
    {
        setRoot( createDefaultRoot() );
    }

    public final void setRoot( MessageFieldNode root )
    {
        // The root is assigned before the event fires, so listeners that call getRoot from
        // treeStructureChanged see the new node.
        this.m_root = root;
        fireTreeStructureChanged();
    }

    @Override
    public void valueForPathChanged( final TreePath path, final Object newValue )
    {
        // newValue is ignored; the method only reports which node changed. A null path reports the
        // root. A path with a parent reports its last node by its index under that parent: for the
        // path root/a/b, the event carries the path root/a, the index of b within a, and b itself.
        // A one-element path is reported with no indices.
        for ( final TreeModelListener listener : this.m_listeners )
        {
            if ( path == null )
            {
                listener
                        .treeNodesChanged( new TreeModelEvent( this, new TreePath( getRoot() ), null, null ) );
                continue;
            }

            if ( path.getParentPath() != null )
            {
                listener.treeNodesChanged( new TreeModelEvent( this, getParentPath( path ),
                        new int[] { getParent( path ).getIndex( getChild( path ) ) },
                        new Object[] { getChild( path ) } ) );
                continue;
            }

            listener.treeNodesChanged( new TreeModelEvent( this, path, null, null ) );
        }
    }
    private MessageFieldNode getChild( final TreePath path )
    {
        return (MessageFieldNode) path.getLastPathComponent();
    }

    private MessageFieldNode getParent( final TreePath path )
    {
        return getChild( getParentPath( path ) );
    }

    private TreePath getParentPath( final TreePath path )
    {
        return path.getParentPath();
    }
}
