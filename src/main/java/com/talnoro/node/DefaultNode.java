/*
 * Implements a tree node by keeping its parent link and its ordered list of children. Adding a
 * child first detaches it from any former parent. The private setParentOf keeps parent links in
 * step with the child lists, but only for DefaultNode children. Index and sibling lookups go
 * through the parent's list and compare by identity, not by equals.
 */
package com.talnoro.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the parent and the children of a tree node.
 *
 * @param <T> the type of the nodes of the tree
 */
public abstract class DefaultNode<T extends INode<T>> implements INode<T> {

    /**
     * Set only through setParentOf, when a parent adds or removes this node; null while the node
     * is a root.
     */
    private T m_parent;
    private final List<T> m_children = new ArrayList<T>();

    @Override
    public T getParent() {
        return m_parent;
    }

    /**
     * @return a snapshot of the children, so callers may move or remove children while they walk it
     */
    @Override
    public List<T> getChildren() {
        return Collections.unmodifiableList(new ArrayList<T>(m_children));
    }

    @Override
    public int getChildCount() {
        return m_children.size();
    }

    @Override
    public T getChild(int index) {
        return m_children.get(index);
    }

    @Override
    public int getIndex() {
        if (m_parent == null) {
            return -1;
        }
        return m_parent.getIndex(self());
    }

    @Override
    public int getIndex(T child) {
        for (int i = 0; i < m_children.size(); i++) {
            // Compares by identity, so an equal but distinct node is not found.
            if (m_children.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public T getNextSibling() {
        int index = getIndex();
        // A negative index means there is no parent, so m_parent is read only when it is set.
        if (index < 0 || index + 1 >= m_parent.getChildCount()) {
            return null;
        }
        return m_parent.getChild(index + 1);
    }

    @Override
    public T getPreviousSibling() {
        int index = getIndex();
        if (index <= 0) {
            return null;
        }
        return m_parent.getChild(index - 1);
    }

    @Override
    public void addChild(T child) {
        addChild(child, getChildCount());
    }

    @Override
    public void addChild(T child, int index) {
        if (child.getParent() != null) {
            child.remove();
            // Removing the child shortens this list when it was already one of its children, so an
            // index past the end is clamped. For example, with three children, moving the last one
            // to index 3 leaves two children, so it is inserted at index 2.
            if (index > m_children.size()) {
                index = m_children.size();
            }
        }
        m_children.add(index, child);
        setParentOf(child, self());
    }

    @Override
    public void removeChild(int index) {
        T child = m_children.remove(index);
        setParentOf(child, null);
    }

    @Override
    public void removeAllChildren() {
        for (T child : m_children) {
            setParentOf(child, null);
        }
        m_children.clear();
    }

    @Override
    public void remove() {
        if (m_parent != null) {
            m_parent.removeChild(getIndex());
        }
    }

    @Override
    public boolean isLeaf() {
        return m_children.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /**
     * Only a DefaultNode child keeps its parent; a node of another kind answers for its own.
     */
    @SuppressWarnings("unchecked")
    private static <T extends INode<T>> void setParentOf(T child, T parent) {
        if (child instanceof DefaultNode) {
            ((DefaultNode<T>) child).m_parent = parent;
        }
    }
}
