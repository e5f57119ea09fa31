/*
 * A Plugin that holds at most one selected path set id. enableDefaultPathSets picks the first path
 * set, in getPathSets order, that the validator accepts. Each add replaces the earlier id.
 * getSelectedPathSetIDs and isPathSelected report that single id, or nothing while none has been
 * set.
 */
package com.talnoro.a3.a3utils.configurator;

import java.util.Iterator;

public class SingleProviderPlugin extends Plugin {

    private String	m_selectedSelectedPathSetId;

    public SingleProviderPlugin(final PluginElementAdapter provider) {
        super(provider);
    }

    @Override
    public boolean supportsMultiple() {
        return false;
    }

    @Override
    public void enableDefaultPathSets(final PathElementValidator validator) {
        for (final Iterator<PathSet> i = getPathSets().iterator(); i.hasNext();) {
            // The break keeps only the first valid path set; later valid ones are not considered.
            final PathSet p = i.next();
            if (p.isValid(validator)) {
                addSelectedPathSetID(p.getId());
                break;
            }
        }
    }

    @Override
    public void addSelectedPathSetID(final String selectedPathSetID, final boolean init) {
        if (selectedPathSetID == null || selectedPathSetID.length() <= 0) {
            return;
        }
        // Overwrites any earlier selection and, unless init is set, fires a change even when the
        // id is unchanged.
        m_selectedSelectedPathSetId = selectedPathSetID;
        if (!init) {
            fireElementChanged();
        }
    }

    @Override
    public void removeSelectedPathSetID(final String selectedPathSetId) {
    }

    @Override
    public String[] getSelectedPathSetIDs() {
        // Before any id is added, an empty array is returned rather than null.
        if (m_selectedSelectedPathSetId != null) {
            return new String[] { m_selectedSelectedPathSetId };
        }
        return new String[] {};
    }

    @Override
    public boolean isPathSelected(final String selectedPathSetID) {
        // The null check makes the result false while nothing is selected, whatever id is asked
        // about.
        if (m_selectedSelectedPathSetId != null && m_selectedSelectedPathSetId.equals(selectedPathSetID)) {
            return true;
        }
        return false;
    }
}
