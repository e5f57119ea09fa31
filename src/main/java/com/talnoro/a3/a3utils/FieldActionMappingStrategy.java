package com.talnoro.a3.a3utils;

/**
 * A processing algorithm to transform {@link MessageFieldNode}s to recursively update {@link FieldAction}s.
 *
 */
public interface FieldActionMappingStrategy {
    /**
     * Invoked to process a {@link MessageFieldNode}
     * @param source Not <code>null</code> source node
     * @param target Not <code>null</code> target node
     */
    void map(MessageFieldNode source, MessageFieldNode target);
    /**
     * Invoked to retrieve new child strategy.
     * @param source Not <code>null</code> source node
     */
    FieldActionMappingStrategy forChildren(MessageFieldNode source);
}
