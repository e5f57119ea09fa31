package com.talnoro.tags.context;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * A tag edit context which is used during editing of tags where tags
 * rely on edit-time context information. The context also provides the
 * editing node directly. 
 */
public interface ITagEditingContext extends ITagContext {
    
    /**
     * May be null until a node has been set.
     */
    public MessageFieldNode getEditingNode();
    
    /**
     * Mutable so that one context can be reused as the node being edited changes.
     */
    public void setEditingNode(MessageFieldNode node);
}
