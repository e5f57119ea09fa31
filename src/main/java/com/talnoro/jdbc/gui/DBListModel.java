/*
 * Extends a Swing list model of strings with its own listener registry and a visitor-based way to
 * notify each registered ListModelListener. A subclass wraps a ListenerCaller, which picks the
 * listener method to call with an old and a new value, in a ListenerVisitor and passes it to
 * X_forEachListener.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.lang.Visitor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

public class DBListModel extends DefaultListModel<String> {

    private static final long serialVersionUID = -1806264842943677512L;

    protected static class ListenerVisitor<T> implements Visitor<ListModelListener> {
        private final T m_old;
        private final T m_new;
        private final ListenerCaller<T> m_listenerCaller;

        public ListenerVisitor(T oldVal, T newVal, ListenerCaller<T> listenerCaller) {
            super();
            this.m_old = oldVal;
            this.m_new = newVal;
            this.m_listenerCaller = listenerCaller;
        }

        @Override
        public void visit(ListModelListener visited) {
            m_listenerCaller.callListener(visited, m_old, m_new);
        }
    }

    protected static interface ListenerCaller<T> {
        void callListener(ListModelListener l, T oldVal, T newVal);
    }

    /**
     * Every access synchronizes on this list. Duplicates are allowed, so a listener added twice is
     * notified twice, and each remove call drops one occurrence.
     */
    private final List<ListModelListener> m_listeners = new ArrayList<ListModelListener>();

    public void addListModelListener(ListModelListener l) {
        synchronized (m_listeners) {
            m_listeners.add(l);
        }
    }

    public void removeClusterModelListener(ListModelListener l) {
        synchronized (m_listeners) {
            m_listeners.remove(l);
        }
    }

    protected void X_forEachListener(ListenerVisitor<?> visitor) {
        // The lock is held while every listener runs, so listeners are called one at a time in the
        // order they were added.
        synchronized (m_listeners) {
            for (ListModelListener l : m_listeners) {
                visitor.visit(l);
            }
        }
    }

}
