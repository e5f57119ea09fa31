/*
 * Holds one JFace selection and tells registered listeners whenever it is replaced. Listeners are
 * kept in a hash set, so registering the same listener twice still notifies it once. A null
 * selection is turned into StructuredSelection.EMPTY before listeners see it.
 */
package com.talnoro.a3.a3utils.schema.roots;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class SelectionProviderSupport implements ISelectionProvider
{
    private final transient Collection<ISelectionChangedListener> m_listeners = new HashSet<ISelectionChangedListener>();
    private transient ISelection m_selection;

    public void addSelectionChangedListener( ISelectionChangedListener l )
    {
        m_listeners.add( l );
    }

    public void removeSelectionChangedListener( ISelectionChangedListener l )
    {
        m_listeners.remove( l );
    }

    public ISelection getSelection()
    {
        return m_selection;
    }

    @Override
    public void setSelection( ISelection selection )
    {
        if( selection == null )
        {
            selection = StructuredSelection.EMPTY;
        }

        SelectionChangedEvent event = new SelectionChangedEvent( this, selection );
        for( ISelectionChangedListener l : m_listeners )
        {
            l.selectionChanged( event );
        }

        // The field is stored only after every listener has run, so a listener that calls
        // getSelection during notification still gets the previous selection rather than the one
        // in the event.
        m_selection = selection;
    }
}
