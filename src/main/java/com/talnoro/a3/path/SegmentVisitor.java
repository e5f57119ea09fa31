package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * The visitor is responsible for processing {@link PathSegment}s. The
 * visitor methods should be invoked with the name and any index being
 * added.
 */
public interface SegmentVisitor {
    /**
     * Process an indexed name value
     *
     * @param node the parent.
     * @param name the name being added
     * @param index the index to add
     */
    void add(MessageFieldNode node, String name, int index);

    /**
     * Process a name value
     *
     * @param node the parent node.
     * @param name the name being added
     */
    void add(MessageFieldNode node, String name);
}
