/*
 * Holds one plugin's configuration: fixed descriptive attributes, its path sets, and which of
 * those sets are selected by id. It listens to each path set it owns and re-fires their changes,
 * and it fires its own change when sets are added or removed or when the selection changes. Unless
 * the plugin supports multiple selections, at most one id stays selected, and the most recently
 * added id wins. The plugin counts as present when at least one selected path set is present on
 * disk.
 */
package com.talnoro.a3.a3utils.configurator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Plugin extends AbstractConfigurableElement implements ConfigurableElementListener {

    private final String id;
    private final String description;
    private final List<PathSet> pathSets = new ArrayList<PathSet>();
    private final String[] hostPlugins;
    private final String jarsRootDirectoryName;
    private final boolean nativeCode;
    /**
     * Insertion-ordered, so getSelectedPathSetIDs returns ids in the order they were added; ids
     * need not match any path set.
     */
    private final Set<String> selectedPathSetIds = new LinkedHashSet<>();
    private final boolean multiple;
    private boolean deprecated = false;

    public Plugin(PluginElementAdapter provider) {
        id = provider.getId();
        description = provider.getDescription();
        hostPlugins = provider.getHostPlugins();
        jarsRootDirectoryName = provider.getJarsRootDirectoryName();
        nativeCode = provider.hasNativeCodeDependency();
        multiple = provider.supportsMultiple();
        deprecated = provider.isDeprecated();
        // Each path set is registered before it is stored, so its changes bubble up through
        // elementChanged.
        for (PathSet pathSet : provider.getPathSets()) {
            pathSet.addConfigurableElementListener(this);
            pathSets.add(pathSet);
        }
    }

    public boolean supportsMultiple() {
		return this.multiple;
	}
    
    public void enableDefaultPathSets(PathElementValidator validator) {
    	// Walks the path sets in list order. Without multiple support, the first valid set is
    	// selected and the loop stops; with it, every valid set is added.
    	for (PathSet p : this.getPathSets())
    		if (p.isValid(validator)) {
    			this.addSelectedPathSetID(p.getId());
    			if (!this.supportsMultiple()) {
    				break;
    			}
    		}
    }

	public void addSelectedPathSetID(String selectedPathSetId) {
		this.addSelectedPathSetID(selectedPathSetId, false);
	}
	
    public void addSelectedPathSetID(String selectedPathSetId, boolean init) {
        // Null and empty ids are ignored, and the set's add returns false for an id already
        // selected, so a duplicate causes no event.
        if (selectedPathSetId != null && selectedPathSetId.length() > 0 && this.selectedPathSetIds.add(selectedPathSetId)) {
	    	// Only one path set may stay selected unless multiple are supported
			if (!supportsMultiple() && this.selectedPathSetIds.size() > 1) {
				// Example: with multiple unsupported and A selected, adding B makes the set {A, B}
				// of size 2, so it is cleared and refilled with just B.
				this.selectedPathSetIds.clear();
				this.selectedPathSetIds.add(selectedPathSetId);
			}
			// When init is true the selection changes silently, without an event.
			if (!init) {
	            fireElementChanged();
	        }
		}
    }

    public void removeSelectedPathSetID(String selectedPathSetId) {
    	// Fires only when the id was actually selected.
    	if (this.selectedPathSetIds.remove(selectedPathSetId))
    		fireElementChanged();
    }

    public String[] getSelectedPathSetIDs() {
        return this.selectedPathSetIds.toArray(new String[this.selectedPathSetIds.size()]);
    }

    public Collection<PathSet> getSelectedPathSets() {
    	// The result follows path set list order, not selection order, and selected ids with no
    	// matching set are skipped.
    	List<PathSet> selection = new ArrayList<PathSet>(this.selectedPathSetIds.size());
    	for (PathSet p : this.getPathSets())
    		if (isPathSelected(p.getId()))
    			selection.add(p);
    	return selection;
    }

    public boolean isPathSelected(String selectedPathSetID) {
        return this.selectedPathSetIds.contains(selectedPathSetID);
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.configurator.ConfigurableElementListener#elementChanged()
     */
    @Override
	public void elementChanged() {
        fireElementChanged();
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.configurator.AbstractConfigurableElement#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
        for (PathSet pathSet : pathSets) {
            pathSet.dispose();
        }
    }

    public void addPathSet(int index, PathSet pathSet) {
        pathSet.addConfigurableElementListener(this);
        pathSets.add(index, pathSet);
        fireElementChanged();
    }
    public void addPathSet(PathSet pathSet) {
        pathSet.addConfigurableElementListener(this);
        pathSets.add(pathSet);
        fireElementChanged();
    }

    public List<PathSet> getPathSets() {
        // Returns the live list itself, so adding to it directly bypasses listener registration
        // and the change event that addPathSet performs.
        return pathSets;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getJarsRootDirectoryName() {
        return jarsRootDirectoryName;
    }

    public String[] getHostPlugins() {
        return hostPlugins;
    }

    public void removePathSet(PathSet pathSet) {
        // The removed set no longer has this plugin as a listener.
        pathSet.removeConfigurableElementListener(this);
        pathSets.remove(pathSet);
        fireElementChanged();
    }

    public boolean isPresent() {
        // With no selected path sets the loop does not run, so the plugin is not present.
        for (PathSet pathSet : getSelectedPathSets()) {
            if (pathSet.isPresent()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNativeCodeDependency() {
    	return nativeCode;
    }
    
    public boolean isDeprecated() {
    	return this.deprecated;
    }
}
