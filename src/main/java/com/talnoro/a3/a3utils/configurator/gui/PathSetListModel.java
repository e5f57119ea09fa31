/*
 * Presents a plugin's path sets as a Swing list model by reading and changing the plugin's own
 * path-set list directly. Each overridden mutator updates the plugin first and then fires the
 * matching added, changed or removed event. Every event uses the path set as its source and a
 * one-row interval. Only the overridden methods use the plugin's list; any other inherited
 * DefaultListModel method works on the parent's separate storage.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.a3utils.configurator.Plugin;

import javax.swing.DefaultListModel;

public class PathSetListModel
    extends DefaultListModel
{
    private final Plugin m_plugin;

    public PathSetListModel( Plugin plugin )
    {
        m_plugin = plugin;
    }

    @Override
	public Object getElementAt( int index )
    {
        // Reads through to the plugin each time, so the model keeps no copy that could go stale.
        return m_plugin.getPathSets().get( index );
    }

    @Override
	public void addElement( Object object )
    {
        // The size is taken before adding, so the reported row is the old end, e.g. 3 for a list
        // that held 3 path sets.
        int previousSize = m_plugin.getPathSets().size();
        PathSet pathSet = ( PathSet )object;

        m_plugin.addPathSet( pathSet );
        fireIntervalAdded( pathSet, previousSize, previousSize );
    }

    @Override
	public void insertElementAt( Object object, int index )
    {
        PathSet pathSet = ( PathSet )object;

        m_plugin.addPathSet( index, pathSet );
        fireIntervalAdded( pathSet, index, index );
    }

    @Override
	public void setElementAt( Object object, int index )
    {
        PathSet pathSet = ( PathSet )object;

        // Writes through the list returned by getPathSets rather than through a plugin method.
        m_plugin.getPathSets().set( index, pathSet );
        fireContentsChanged( pathSet, index, index );
    }

    @Override
	public Object remove( int index )
    {
        // Valid indexes run from 0 to size minus one; anything else throws before the plugin is
        // touched.
        if ( index >= 0 && index < m_plugin.getPathSets().size() )
        {
            PathSet pathSet = m_plugin.getPathSets().get( index );
            // Removal is by path-set object, so the event then reports the index that was asked
            // for.
            m_plugin.removePathSet( pathSet );
            fireIntervalRemoved( pathSet, index, index );
            return pathSet;
        }
        else
        {
            throw new ArrayIndexOutOfBoundsException( "The index " + index + " is too large for a list of size " + m_plugin.getPathSets().size() );
        }
    }

    @Override
	public int getSize()
    {
        return m_plugin.getPathSets().size();
    }
}
