package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.stream.Stream;

/**
 * This implementation of the {@link PathResolver} expects to search imported
 * entities whose names match the names of the {@link MessageFieldNode} of the
 * tree;
 *
 * If, during a search, the search hits a dead end then the match has failed.
 */
public class IdentityPathResolver extends AbstractPathResolver<MessageFieldNode> implements MessageFieldNodePathResolver {

    private final MessageFieldNode root;

    /**
     * toList rejects an unexpanded root that has a parent, so such a root makes the constructor
     * throw.
     */
    public IdentityPathResolver(MessageFieldNode root) {
        super(toList(root));
        this.root = root;
    }

    @Override
    protected Stream<MessageFieldNode> getChildren(Stream<MessageFieldNode> children, String name) {
        // Candidates are matched on the node name alone.
        return children.filter(hasName(name));
    }

    @Override
    protected Stream<MessageFieldNode> getChildren(MessageFieldNode n) {
        return n.getChildren().stream();
    }

    protected final MessageFieldNode getRoot() {
        return this.root;
    }

    @Override
    public PathResolver<?> toImmutable() {
        // The immutable form is built from the same root with a predicate that accepts every node.
        return new ImmutablePathResolver(getRoot(), n -> true);
    }
}
