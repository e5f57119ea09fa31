/*
 * Adds a settable editing node to an existing ITagContext: transport, formatter, header and body
 * are read from the wrapped context on each call, while the node is held locally.
 */
package com.talnoro.tags.context;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Wraps an external context so that other components may set
 * the variables.
 */
public class WrapperTagEditingContext implements ITagEditingContext {

    /**
     * Null until setEditingNode is called.
     */
    private MessageFieldNode m_editingNode;
    private ITagContext m_wrappedContext;

    /**
     * Only the reference is kept; each getter reads the wrapped context at call time.
     */
    public WrapperTagEditingContext(ITagContext wrappedContext) {
        this.m_wrappedContext = wrappedContext;
    }

    @Override
    public MessageFieldNode getEditingNode() {
        return m_editingNode;
    }

    @Override
    public void setEditingNode(MessageFieldNode editingNode) {
        this.m_editingNode = editingNode;
    }

    @Override
    public String getTransport() {
        return m_wrappedContext.getTransport();
    }

    @Override
    public String getFormatter() {
        return m_wrappedContext.getFormatter();
    }

    @Override
    public MessageFieldNode getHeader() {
        return m_wrappedContext.getHeader();
    }

    @Override
    public MessageFieldNode getBody() {
        return m_wrappedContext.getBody();
    }

}
