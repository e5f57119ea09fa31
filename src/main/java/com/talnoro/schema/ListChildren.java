/*
 * Base for schema elements whose children are an ordered list kept as a copy-on-write snapshot.
 * Every change builds a new ArrayList, wraps it as unmodifiable and publishes it through a
 * volatile field. Readers such as getChildrenRO, hasChildren and iterator therefore never lock and
 * never see a half-made change. Writers synchronize on this instance, and subclasses use link and
 * unlink to keep parent references in step.
 */
package com.talnoro.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *         A base class for all types of schema element that can contain children.
 *
 */
public abstract class ListChildren<C extends SchemaElement> extends HasChildren implements Iterable<C> {

    /**
     * Null stands for no children, and removeChild sets it back to null when the last child goes.
     */
    private volatile List<C> unmodifiableChildren = null;

    @Override
    public final List<C> getChildrenRO() {
        List<C> children = unmodifiableChildren;
        return children == null ? Collections.emptyList() : children;
    }

    final boolean hasChildren() {
        List<C> children = unmodifiableChildren;
        return children != null && !children.isEmpty();
    }

    /**
     * Appends by inserting at the current size, which is 0 when the list is null.
     */
    public synchronized void addChild( C child ) {
        final List<C> children = unmodifiableChildren;
        addChild(children == null ? 0 : children.size(), child);
    }

    public synchronized void addChild(int index, C child) {
        if (child != null) {
            link(child);

            List<C> children = unmodifiableChildren;
            final List<C> newChildren = new ArrayList<C>(children != null ? children.size() + 1 : 1);
            if (children != null) {
                newChildren.addAll(children);
            }
            newChildren.add(index, child);
            unmodifiableChildren = Collections.unmodifiableList(newChildren);
        }
    }

    public final synchronized void removeChild(C child) {
        List<C> children = unmodifiableChildren;
        if (child != null && children != null) {
            final List<C> newChildren = new ArrayList<C>(children);
            if (newChildren.remove(child)) {
                unlink(child);
                unmodifiableChildren = newChildren.isEmpty() ? null : Collections.unmodifiableList(newChildren);
            }
        }
    }

    /**
     * The snapshot is swapped out under the lock, but unlink then runs on the old list without
     * holding it.
     */
    public void clearAllChildren() {
        List<C> children;
        synchronized(this) {
            children = unmodifiableChildren;
            unmodifiableChildren = null;
        }

        if (children != null) {
            for (C child : children) {
                unlink(child);
            }
        }
    }

    void link(C unlink) {
        // optional method to track parent/child relationship
    }

    void unlink(C unlink) {
        // optional method to track parent/child relationship
    }

    @Override
    public Iterator<C> iterator() {
        return getChildrenRO().iterator();
    }
}
