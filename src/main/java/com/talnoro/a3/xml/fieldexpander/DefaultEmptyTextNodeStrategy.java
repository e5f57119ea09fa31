/*
 * Answers every empty-text-node query with one fixed flag chosen at construction; the no-argument
 * form includes empty text nodes.
 */
package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * A simple strategy that maintains a boolean indicating whether empty
 * textnodes should always be included or not
 *
 */
public class DefaultEmptyTextNodeStrategy implements EmptyTextNodeStrategy{

    /** Boolean indicating whether empty textnodes should be included by the plugins
     * created with this strategy instance */
    private boolean m_includeTextNodes;

    /**
     * Constructor.
     *
     * Simple constructor which defaults to including empty textnodes.
     */
    public DefaultEmptyTextNodeStrategy() {
        this.m_includeTextNodes = true;
    }

    /**
     * Constructor.
     *
     * Constructor which expects a boolean indicating whether empty textnodes
     * should be included or not.
     */
    public DefaultEmptyTextNodeStrategy(boolean includeTextNodes) {
        this.m_includeTextNodes = includeTextNodes;
    }

    @Override
    public boolean appendEmptyTextNode(MessageFieldNode node) {
        // The node is never consulted, so the same answer holds for every node, root or child.
        return m_includeTextNodes;
    }

}
