package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * This class provides path resolution behaviour for a given root type. The
 * default behaviour is to search starting with the roots and using
 * {@link MessageFieldNodes#getPathUpToFieldExpanderProperties(MessageFieldNode)}to
 * identify the parent. If the loop completes without error then a path has been
 * found.
 *
 */
public abstract class AbstractPathResolver<T> implements PathResolver<T> {

    /**
     * Looked up again on every resolution, so changes to the roots are seen by later calls.
     */
    private final Supplier<List<T>> roots;

    public AbstractPathResolver(Supplier<List<T>> roots) {
        this.roots = roots;
    }

    @Override
    public Optional<T> getPath(MessageFieldNode match) {
        return getPath(MessageFieldNodes.getPathUpToFieldExpanderProperties(match));
    }

    /**
     * Walks the path from the top, narrowing the candidate stream to each node's children. A node
     * is told apart from siblings of the same name by counting how many of them come before it: if
     * n is the third "item" under its parent, distance is 2 and the third matching candidate is
     * taken. An empty path gives an empty result.
     */
    protected Optional<T> getPath(Iterable<MessageFieldNode> path) {
        Optional<T> last = Optional.empty();
        Stream<T> children = this.roots.get().stream();
        for (MessageFieldNode n : path) {
            String name = getName(n);
            MessageFieldNode parent = n.getParent();
            long distance = parent == null ? 0 : parent.getChildren().stream().limit(n.getIndex()) // ignore
                                                                                                   // any
                                                                                                   // siblings
                                                                                                   // beyond
                                                                                                   // this
                                                                                                   // one
                .filter(hasName(name)) // Look for similarly named children
                .count();
            // Finds n from children
            last = getChild(children, name, distance);

            if (last.isPresent()) {
                // The children of n;
                children = getChildren(last.get());
                continue;
            }

            // cannot find n hence is not a reachable path.
            return last;
        }

        /*
         * If the iteration is exhausted then it follows that something was
         * found the path is reachable
         */
        return last;
    }

    /**
     * Returns a name that should be used for path resolution. This method is
     * called by the default implementation of {@link #getPath(MessageFieldNode)
     * }
     *
     * @param n
     *            The node to obtain a name for
     * @return The name
     */
    protected String getName(MessageFieldNode n) {
        return n.getName();
    }

    /**
     * Given a name, returns the child at the {@code index}. This method is
     * called during resolution when moving down the tree.
     *
     * @param children
     *            The stream of the children at the current level of the tree.
     * @param name
     *            The name that the children should be compared with, names are
     *            obtained by {@link #getName(MessageFieldNode)}
     * @param distance
     *            The number of elements to consume (skip) before the element is
     *            found.
     * @return The matching child, if any
     */
    protected Optional<T> getChild(Stream<T> children, String name, long distance) {
        // The stream is consumed here, so each level's candidate stream is used only once.
        return getChildren(children, name).skip(distance).findFirst();
    }

    /**
     * Given a name, returns a stream of children that exhibit similar
     * properties (i.e. have the same name)
     *
     * @param children
     *            The stream to filter
     * @param name
     *            The name by which the filter occurs
     * @return A stream of the children matching {@code name}
     */
    protected abstract Stream<T> getChildren(Stream<T> children, String name);

    /**
     * Provides a predicate used to find nodes that have the same name.
     *
     * @param name
     * @return The predicate test.
     */
    protected Predicate<? super MessageFieldNode> hasName(final String name) {
        return n -> Objects.equals(getName(n), name);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.talnoro.schema.mapping.PathResolver#getPath(com.talnoro.a3.a3utils.MessageFieldNode
     * , java.lang.String)
     */
    @Override
    public Stream<T> getPath(MessageFieldNode match, String path) {
        // Only children of the resolved parent whose name matches path are returned; an unresolved
        // parent gives an empty stream.
        Optional<T> parent = getPath(match);
        if (parent.isPresent()) {
            return getChildren(getChildren(parent.get()), path);
        } else {
            return Stream.empty();
        }
    }

    protected abstract Stream<T> getChildren(T n);

    /**
     * An expanded root is searched through its children, while an unexpanded root with no parent
     * is its own single root; any other node is rejected.
     */
    static Supplier<List<MessageFieldNode>> toList(MessageFieldNode root) {
        if (root.isExpanded()) {
            return () -> root.getChildren();
        }

        if (root.getParent() == null) {
            final List<MessageFieldNode> roots = Collections.singletonList(root);
            return () -> roots;
        }

        throw new IllegalArgumentException("it is assumed that one searches from a root");
    }
}
