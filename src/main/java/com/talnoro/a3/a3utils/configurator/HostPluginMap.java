/*
 * Keeps one shared map from a host plugin ID to the set of plugins registered with it through
 * addMapping. It answers queries about the library root directories and path sets those plugins
 * provide. A host with no mappings gives empty results, not null. A plugin whose jars root
 * directory name is null or empty is left out of every query's result.
 */
package com.talnoro.a3.a3utils.configurator;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Build the mapping between host plugins and the plugins they host.
 */
public class HostPluginMap {

	private static final Logger LOGGER = LoggerFactory.getLogger(HostPluginMap.class.getName());

	/**
	 * Host plugin to the plugins mapped to it.
	 */
	private final Map<String, Set<Plugin>> map = new HashMap<String, Set<Plugin>>();

	/**
	 * Created when the class loads, so every caller of getInstance shares this one map.
	 */
	private static HostPluginMap INSTANCE = new HostPluginMap();

	private HostPluginMap(){};

	public static HostPluginMap getInstance(){
		return INSTANCE;
	}

	/**
	 * Maps a plugin to its host plugin.
	 */
	public void addMapping(String hostPlugin, Plugin extension) {
		// A host's set is created on its first mapping; adding a plugin that equals one already
		// present leaves a single entry.
		Set<Plugin> plugins = map.get(hostPlugin);
		if ( plugins == null) {
			plugins = new HashSet<Plugin>();
			map.put(hostPlugin, plugins);
		}
		plugins.add(extension);
	}

	/**
	 * Retrieves the paths for the specified plugin ID.
	 */
	public Multimap<String, PathSet> getUserLibRootToLibMgrJarsMap( final String hostPlugin, final UserLibsPublishFilter publishFilter ) {
	    // A HashMultimap keeps each root/path pair once, and one root can collect path sets from
	    // several plugins.
	    final Multimap<String, PathSet> result = HashMultimap.create();
	    final Set<Plugin> providerPlugins = map.get(hostPlugin);
	    if ( providerPlugins != null ) {
	        for ( final Plugin providerPlugin : providerPlugins ) {
	            final String rootName = providerPlugin.getJarsRootDirectoryName();
	            if (rootName != null && !rootName.isEmpty()) {
	                // The filter is optional: when it is null, no plugin is excluded.
	                if( publishFilter != null && publishFilter.exclude(rootName, providerPlugin.getId()) ) {
	                    continue;
	                }

	                for ( final PathSet path : providerPlugin.getSelectedPathSets() ) {
	                    // A path set that is not present is still listed when its plugin supports
	                    // multiple path sets.
	                    if ( path.isPresent() || providerPlugin.supportsMultiple()) {
	                        result.put(rootName, path);
	                    }
	                }
	            } else {
	                LOGGER.log(Level.DEBUG, "No jar root directory name found for plugin "+providerPlugin.getId());
	            }
	        }
	    }
	    return result;
	}

	/**
	 * Retrieves the roots for the specified plugin ID.
	 * @return the roots, empty if there are none
	 */
	public Set<String> getUserLibRootsForHostPlugin(String hostPlugin) {
		Set<String> libroots = new HashSet<String>();
		Set<Plugin> providerPlugins = map.get(hostPlugin);
		if (providerPlugins != null) {
			for (Plugin providerPlugin : providerPlugins) {
				String rootName = providerPlugin.getJarsRootDirectoryName();
				if (rootName != null && !rootName.isEmpty()) {
					libroots.add(rootName);
				}
			}
		}
		return libroots;
	}

	public Map<String, String> getUserLibRootToProviderDescriptions() {

		Map<String, String> desciptions = new HashMap<String, String>();

		// When several plugins share a root, only one description is kept, and which one depends
		// on HashMap and HashSet iteration order.
		for (Set<Plugin> plugins : map.values()) {
			for (Plugin p : plugins) {
				String root = p.getJarsRootDirectoryName();
				if ( root != null && !root.isEmpty() ) {
					desciptions.put(root, p.getDescription());
				}
			}
		}

		return desciptions;
	}
}
