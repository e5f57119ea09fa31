/*
 * Marks a message node as repeating by giving it a chunk splitter, then tells the tree's message
 * model that the node and its nearest repeating descendants were updated, so their displays
 * refresh. The descendants are found by a depth-first walk that stops descending at each repeating
 * node.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.repeating.ChunkSplitter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Handles setting a node as a repeating node
 */
public class SetAsRepeatingActionNode implements ActionListener
{
    private final ChunkSplitter m_splitter;
    private final MessageFieldNode m_node;
    private final MessageTree m_messageTree;
    
    /**
     * The parent component is accepted but not stored.
     */
    public SetAsRepeatingActionNode( Component parent, MessageTree messageTree, MessageFieldNode node, ChunkSplitter splitter ) 
    {
        m_messageTree = messageTree;
        m_node = node;
        m_splitter = splitter;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // The splitter is set before any update notice, so listeners of the model see the new
        // state.
        m_node.setRepeatingChunkSplitter( m_splitter );
        m_messageTree.getMessageModel().nodeUpdated( m_node );
        
        for(MessageFieldNode child : getRepeatingChildren( m_node ))
        {
            m_messageTree.getMessageModel().nodeUpdated( child );
        }
    }
    
    /**
     * Collects the matches into a list in depth-first child order.
     */
    private static Iterable<MessageFieldNode> getRepeatingChildren( MessageFieldNode node )
    {
        List<MessageFieldNode> children = new ArrayList<MessageFieldNode>();
        
        findRepeatingChildren( children, node );
        
        return children;
    }
    
    private static void findRepeatingChildren( Collection<MessageFieldNode> matches, MessageFieldNode node )
    {
        for(MessageFieldNode child : node.getChildren())
        {
            // A repeating child is collected and its subtree is not searched. For A with plain
            // child B, B's repeating child C, and C's repeating child D, only C is found and D is
            // not.
            if ( child.isRepeatingNode() )
            {
                matches.add( child );
            }
            else
            {
                findRepeatingChildren( matches, child );
            }
        }
    }
}
