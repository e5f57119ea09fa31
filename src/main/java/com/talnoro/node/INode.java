package com.talnoro.node;

import java.util.List;

/**
 * A node of a tree: it has at most one parent and an ordered list of children.
 *
 * @param <T> the type of the nodes of the tree
 */
public interface INode<T extends INode<T>> {

    /**
     * @return the parent of this node, or null for a root.
     */
    T getParent();

    /**
     * @return the children of this node, in order; the list cannot be changed.
     */
    List<T> getChildren();

    /**
     * @return the number of children.
     */
    int getChildCount();

    /**
     * @return the child at the given index.
     */
    T getChild(int index);

    /**
     * @return the index of this node among its parent's children, or -1 when it has no parent.
     */
    int getIndex();

    /**
     * @return the index of the given child among the children of this node, or -1.
     */
    int getIndex(T child);

    /**
     * @return the child of the parent after this node, or null.
     */
    T getNextSibling();

    /**
     * @return the child of the parent before this node, or null.
     */
    T getPreviousSibling();

    /**
     * Adds the child after the last child.
     */
    void addChild(T child);

    /**
     * Inserts the child at the given index. A child that has a parent is first removed from it.
     */
    void addChild(T child, int index);

    /**
     * Removes the child at the given index.
     */
    void removeChild(int index);

    /**
     * Removes every child.
     */
    void removeAllChildren();

    /**
     * Removes this node from its parent, if it has one.
     */
    void remove();

    /**
     * @return true if the node cannot have children.
     */
    boolean isLeaf();
}
