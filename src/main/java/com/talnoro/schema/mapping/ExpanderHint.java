package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * This interface provides a mechanism to describe what the expander bindings
 * (field expander) expect the name of nodes expressed by an
 * {@link com.talnoro.a3.a3utils.MessageFieldNode} hierarchy should be. Importantly
 * it is possible a path means that something different might occur or errors
 * occur when expanded for real.
 * <p>
 * Consider the following tree;
 *
 * <pre>
 * root +
 *        + a
 *          + $[1..*]
 * </pre>
 *
 * on the surface the path {@code root./a/anArrayItem} exists but in reality it
 * expands to
 *
 * <pre>
 * root +
 *        + a +
 *            + #[1[
 * </pre>
 *
 */
public interface ExpanderHint {


    /**
     * Indicates whether or not a path exists from {@code root} which leads to
     * the node expressed by {@code path}. Unlike a node hasPath (which tests for
     * the path in the resolved hierarchy) implementations of this method should
     * test in the context of the field expander bindings.
     *
     * @param root
     *            The root of the message hierarchy
     * @param path
     *            The path evaluated by the field expander.
     * @return {@code true} If and only if the path exists in the context of the
     *         expander bindings model.
     */
    public boolean hasPath(MessageFieldNode root, String path);

    /**
     * The ID of the assoc def represented by {@code node} in the context of its
     * parent.
     *
     * @param node
     *            The node to test.
     * @return The ID
     */
    public String getAssocDefId(MessageFieldNode node);

    /**
     * Provides an immutable version of this hint, or {@code null} by default.
     *
     * @return The immutable version.
     */

    public default ExpanderHint toImmutable() {
        // The default gives null, so callers have to handle hints with no immutable form.
        return null;
    }

}
