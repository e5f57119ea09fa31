/*
 * Keeps one registry of dynamic tag type plugins, keyed by plugin ID, and answers queries about
 * them by tag type. The static block runs once when the enum class is initialized. It asks the
 * service registry for every service under the plugin interface's extension point and registers
 * each one. A plugin that fails with NoClassDefFoundError or any Exception is logged at INFO and
 * skipped. Later lookups scan all registered plugins and match on TagType.
 */
package com.talnoro.tags.context;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagType;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages the available dynamic tag types. The plugins are registered here when
 * they are extracted from a3 via the static registry and cached.
 */
public enum DynamicTagManager {
	INSTANCE;
	
	static {
		DynamicTagManager manager = DynamicTagManager.getInstance();

		for (ServiceReference<DynamicTagTypePlugin> extension : ServiceRegistry.getServiceReferences(DynamicTagTypePlugin.EXTENSION_POINT_ID)) {
			try {
				DynamicTagTypePlugin dynamicPluginTag = extension.getService();

				manager.registerPlugin(dynamicPluginTag);
			} catch (NoClassDefFoundError  e) {
				LoggerFactory.getLogger( DynamicTagManager.class.getName() ).log(
						Level.INFO,
						"Plug-in unable to load Dynamic Tag object for " + extension.getUniqueIdentifier() + " as missing JARs");
			} 
			catch ( Exception ex ) {
				LoggerFactory.getLogger( DynamicTagManager.class.getName() ).log(
						Level.INFO,
						"Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());
			}
		}

	}

	static DynamicTagManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Returns the descriptor of the first plugin with this type in the map's unordered iteration,
	 * or null when none matches.
	 */
	TagDescriptor getDescriptor( TagType type ) {
		for (DynamicTagTypePlugin plugin : m_registeredTagsMap.values()) {
			if (plugin.getType() == type) {
				return plugin.getDescriptor();
			}
		}
		return null;
	}

	/**
	 * A plugin whose ID is already present replaces the earlier one.
	 */
	public void registerPlugin( DynamicTagTypePlugin dTag ) {
		m_registeredTagsMap.put( dTag.getPluginID(), dTag );
	}

	/**
	 * Adds one entry per plugin, so two plugins with the same type list that type twice.
	 */
	public List<TagType> getDynamicTagTypes() {
		List<TagType> dttList = new ArrayList<TagType>();
		for (DynamicTagTypePlugin dttPlugin : m_registeredTagsMap.values()) {
			dttList.add(dttPlugin.getType());
		}
		return dttList;
	}

	List<String> getTagNames(ITagEditingContext context, TagType type) {
		List<String> tags = new ArrayList<String>();
		for (DynamicTagTypePlugin dttPlugin : m_registeredTagsMap.values()) {
			if (dttPlugin.getType() == type) {
				for (Tag tag : dttPlugin.getTags( context) ) {
				    tags.add(tag.getName());
				}
			}
		}
		return tags;
	}
	
	private final Map<String, DynamicTagTypePlugin> m_registeredTagsMap = new HashMap<String, DynamicTagTypePlugin>();

}
