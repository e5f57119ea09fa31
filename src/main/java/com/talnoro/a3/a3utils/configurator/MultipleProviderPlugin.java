/*
 * A Plugin that can hold any number of selected path set ids, kept in insertion order without
 * duplicates. enableDefaultPathSets selects every path set the validator accepts. Adding or
 * removing fires an element-changed event only when the list actually changes, and never for an
 * add with init set.
 */
package com.talnoro.a3.a3utils.configurator;

import java.util.ArrayList;
import java.util.Iterator;

public class MultipleProviderPlugin extends Plugin {
    private final ArrayList<String>	m_selectedPathSetIds	= new ArrayList<String>();

    public MultipleProviderPlugin(final PluginElementAdapter provider) {
        super(provider);
    }

    @Override
    public boolean supportsMultiple() {
        return true;
    }

    @Override
    public void enableDefaultPathSets(final PathElementValidator validator) {
        // Unlike the single-provider variant, this does not stop at the first valid path set;
        // every valid one is added.
        for (final Iterator<PathSet> i = getPathSets().iterator(); i.hasNext();) {
            final PathSet p = i.next();
            if (p.isValid(validator)) {
                addSelectedPathSetID(p.getId());
            }
        }
    }

    @Override
    public void addSelectedPathSetID(final String selectedPathSetId, final boolean init) {
        // Null or empty ids are ignored. A duplicate is not added again and fires no change event,
        // nor does any id added with init set.
        if (selectedPathSetId == null || selectedPathSetId.length() <= 0) {
            return;
        }
        if (!m_selectedPathSetIds.contains(selectedPathSetId)) {
            m_selectedPathSetIds.add(selectedPathSetId);
            if (!init) {
                fireElementChanged();
            }
        }
    }

    @Override
    public void removeSelectedPathSetID(final String selectedPathSetId) {
        // An id that is absent, including null, is ignored and fires no event.
        if (m_selectedPathSetIds.contains(selectedPathSetId)) {
            m_selectedPathSetIds.remove(selectedPathSetId);
            fireElementChanged();
        }
    }

    @Override
    public String[] getSelectedPathSetIDs() {
        // Returns a new array, so changing it does not change the selection.
        return m_selectedPathSetIds.toArray(new String[] {});
    }

    @Override
    public boolean isPathSelected(final String selectedPathSetID) {
        return m_selectedPathSetIds.contains(selectedPathSetID);
    }
}
