package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * @param <T> the representation type
 */
public interface PathResolver <T> {

    /**
     * Gets the paths available for MessageFieldNode
     *
     * @param node        tree node
     * @param pathType    parent, descendant, ancestor, etc
     *
     * @return the paths available from the given node
     */
    public Stream<T> getPath(MessageFieldNode node, String pathType);

    /**
     * Fetches the definition source path of the given node.
     *
     * @param node tree node
     * @return the source path of the node, if any
     */
    public Optional<T> getPath(MessageFieldNode node);

    /**
     * Returns null by default. Callers treat null as meaning no immutable form is available.
     */
    default PathResolver<?> toImmutable() {
        return null;
    }

}
