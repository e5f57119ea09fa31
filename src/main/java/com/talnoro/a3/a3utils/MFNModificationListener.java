/*
 * A callback that a node fires once all of its children are gone; it is typically paired with
 * MFNModificationStore to answer later whether children existed.
 */
package com.talnoro.a3.a3utils;

/**
 * The base interface to subscribe to events fired by {@link MessageFieldNode}
 */
public interface MFNModificationListener {
    /**
     * Identifies when all child elements have been removed from a node.
     * <p>
     * This notification is a pure convenience for the caller to work out
     * whether a collection originally had child elements before an operation or not.
     * <strong>For instance:</strong> Identifying when a sub-schema can no longer used.
     * @param n Not <code>null</code> <code>MessageFieldNode</code> that has just had all
     * its elements removed
     */
    public void allChildrenRemoved(MessageFieldNode n);

    /** A no-op implementation */
    public final static MFNModificationListener NONE = new MFNModificationListener() {
        // Ignores every notification, for callers that do not track removals.
        @Override
        public void allChildrenRemoved(MessageFieldNode n) {}
    };
}
