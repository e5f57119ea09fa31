/*
 * Keeps a set of selection listeners and the current selection for a JFace ISelectionProvider;
 * setSelection notifies every registered listener and then stores the value.
 */
package com.talnoro.schema.roots;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * {@link ISelectionProvider} support. Could be moved to a Utils
 * class.
 */
public class SelectionProviderSupport implements ISelectionProvider {

	/**
	 * A HashSet registers a listener only once and gives no defined notification order.
	 */
	private final transient Collection<ISelectionChangedListener> m_listeners = new HashSet<ISelectionChangedListener>();
	private transient ISelection m_selection;

	@Override
	public void addSelectionChangedListener(final ISelectionChangedListener l) {
		m_listeners.add(l);
	}

	@Override
	public void removeSelectionChangedListener(final ISelectionChangedListener l) {
		m_listeners.remove(l);
	}

	public void dispose() {
		m_listeners.clear();
		m_selection = null;
	}

	@Override
	public ISelection getSelection() {
		return m_selection;
	}

	@Override
	public void setSelection(final ISelection selection) {
		// A null selection becomes StructuredSelection.EMPTY, so listeners never receive null.
		// getSelection still returns null before the first call and after dispose.
		final ISelection o = selection == null ? StructuredSelection.EMPTY : selection;
		final SelectionChangedEvent event = new SelectionChangedEvent(this, o);
		for (final ISelectionChangedListener l : m_listeners) {
			l.selectionChanged(event);
		}
		// Stored after notification, so a listener calling getSelection during the callback still
		// sees the previous value.
		m_selection = o;
	}
}
