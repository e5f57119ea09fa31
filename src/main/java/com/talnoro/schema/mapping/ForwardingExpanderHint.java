/*
 * Answers both ExpanderHint queries by passing them unchanged to the hint returned by delegate().
 * toImmutable is not forwarded, so it keeps the interface default of null.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;

public abstract class ForwardingExpanderHint implements ExpanderHint {

    protected abstract ExpanderHint delegate();

    @Override
    public String getAssocDefId(MessageFieldNode node) {
        return delegate().getAssocDefId(node);
    }

    @Override
    public boolean hasPath(MessageFieldNode root, String path) {
        return delegate().hasPath(root, path);
    }
}
