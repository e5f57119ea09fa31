/*
 * Turns a tree of message field nodes into a frozen tree of Named entries, then answers path
 * lookups against that copy. The constructor builds the snapshot once by walking the source tree
 * recursively, keeping only the nodes the predicate accepts plus the ancestors needed to reach
 * them. Each kept entry records its name and its index among same-named siblings. Lookups filter a
 * level's children first by name and then by that index.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.NameNode;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class ImmutablePathResolver extends AbstractPathResolver<ImmutablePathResolver.Named> {

    /**
     * Kept only as a route to accepted descendants, because its own node failed the matcher, so
     * matches() stays false.
     */
    static class Parent extends Named {
        final List<Named> children;
        Parent(String name, int occurrence, List<Named> children) {
            super(name, occurrence);
            this.children = children;
        }
        @Override
        List<Named> children() {
            return children;
        }
    }

    static class ParentChoice extends Parent {

        ParentChoice(String name, int occurrence, List<Named> children) {
            super(name, occurrence, children);
        }
        @Override
        boolean matches() {
            return true;
        }

    }

    static class LeafChoice extends Named {

        LeafChoice(String name, int occurrence) {
            super(name, occurrence);
        }
        @Override
        boolean matches() {
            return true;
        }
    }

    /**
     * The defaults describe an entry with no children that the matcher did not accept; subclasses
     * override children(), matches() or both.
     */
    abstract static class Named {
        final String name;
        final int occurrence;
        Named(String name, int occurrence) {
            this.name = name;
            this.occurrence = occurrence;
        }
        List<Named> children() {
            return Collections.emptyList();
        }
        boolean matches() {
            return false;
        }
    }

    /**
     * Reads the roots once, right away, and builds new entries from them, so every later call to
     * the returned supplier yields the same list whatever happens to the source nodes afterwards.
     */
    private static Supplier<List<Named>> snapshot(Supplier<List<MessageFieldNode>> roots, Predicate<MessageFieldNode> matcher) {
        List<Named> snapshotNodes = transform(roots.get(), matcher, NameNode::getName);
        return () -> snapshotNodes;
    }

    private static List<Named> transform(Iterable<MessageFieldNode> nodes, Predicate<MessageFieldNode> matcher, Function<MessageFieldNode, String> namer) {
        // Starts as the shared empty list and is replaced by an ArrayList only when the first node
        // is kept, so a level where nothing is kept returns an empty list without allocating.
        List<Named> redux = Collections.emptyList();
        Multiset<String> occurrences = HashMultiset.create();
        for(MessageFieldNode node : nodes) {
            String name = namer.apply(node);
            // count of earlier siblings with the same name
            int occurrence = occurrences.add(name, 1);
            List<Named> children;
            boolean hasChildren;
            // Expanded nodes are not descended into, so they survive only if the matcher accepts
            // them, and then only as leaves.
            if (node.isExpanded()) {
                children = null;
                hasChildren = false;
            } else {
                children = transform(node.getChildren(), matcher, namer);
                hasChildren = children.size() > 0;
            }

            boolean matches = matcher.test(node);

            if (!hasChildren && !matches) {
                continue;
            }

            if (redux.isEmpty()) {
                redux = new ArrayList<>();
            }

            // Having no kept children means a LeafChoice, and the check above guarantees that node
            // was matched. With kept children, the entry is a ParentChoice when it matched itself
            // and a plain Parent otherwise.
            redux.add(!hasChildren ? new LeafChoice(name, occurrence)
                              : matches ? new ParentChoice(name, occurrence, children)
                                        : new Parent(name, occurrence, children));
        }
        return redux;
    }

    public ImmutablePathResolver(MessageFieldNode root, Predicate<MessageFieldNode> matcher) {
        this(snapshot(toList(root), matcher));
    }

    public ImmutablePathResolver(Supplier<List<Named>> roots) {
        super(roots);
    }

    @Override
    protected Optional<Named> getChild(Stream<Named> children, String name, long occurrence) {
        // The int occurrence is widened to compare with the long argument; findFirst yields the
        // first such entry, or empty if none has it.
        return getChildren(children, name).filter(n -> n.occurrence == occurrence).findFirst();
    }

    @Override
    protected Stream<Named> getChildren(Stream<Named> children, String name) {
        return children.filter(n -> Objects.equals(n.name, name));
    }

    @Override
    protected Stream<Named> getChildren(Named parent) {
        return parent.children().stream();
    }


    @Override
    public PathResolver<?> toImmutable() {
        return this;
    }
}
