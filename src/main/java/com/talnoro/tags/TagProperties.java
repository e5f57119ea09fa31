/*
 * A set of named boolean flags for a tag, where a flag is true exactly when its name is present.
 * The TreeSet keeps names sorted, so saved output comes out in a fixed order. saveState writes one
 * "prop" child per flag with value true. restoreState clears the set and adds back each child
 * whose value reads true.
 */
package com.talnoro.tags;

import com.talnoro.config.Config;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class defines a set of properties used by tags, for example scope and JVMSYSTEM
 */
public final class TagProperties implements Serializable {

    public static final String		CONFIG_CONTAINER	    = "tagProps";

    /*
     * Strings for persisting the state of a properties
     */
    private static final String		CONFIG_PROP				= "prop";
    private static final String		CONFIG_KEY				= "key";
    private static final String		CONFIG_VALUE			= "value";

    private final Set<String> m_properties = new TreeSet<String>();

    /**
     * Copy constructor used by copyOf; the copy gets its own set, so changes to one do not affect
     * the other.
     */
    private TagProperties(TagProperties tagProperties) {
        m_properties.addAll(tagProperties.m_properties);
    }

    public TagProperties() {
    }

    public void putProperty(String propertyName, boolean value) {
        // Setting a flag to false removes its name, so only true flags are ever stored.
        if (value) {
            m_properties.add(propertyName);
        } else {
            m_properties.remove(propertyName);
        }
    }

    public boolean getPropertyValue(String propertyName) {
        return m_properties.contains(propertyName);
    }

    public TagProperties copyOf() {
        return new TagProperties(this);
    }

    public void saveState(Config config) {
        config.setName( CONFIG_CONTAINER );
        for (String entry : m_properties) {
            Config propConfig = config.createNew(CONFIG_PROP);
            propConfig.set( CONFIG_KEY, entry );
            propConfig.set( CONFIG_VALUE, true );
            config.addChild(propConfig);
        }
    }

    public void restoreState(Config config) {
        // The set is cleared first, so a restore replaces the flags instead of merging with them.
        m_properties.clear();
        Iterator<Config> iter = config.getChildrenCalled(CONFIG_PROP).iterator();
        if (iter != null) {
            while (iter.hasNext()) {
                Config propConfig = iter.next();
                String key = propConfig.getString(CONFIG_KEY);
                // A missing value reads as false, so such an entry is removed or never added.
                boolean value = propConfig.getBoolean(CONFIG_VALUE, false);
                putProperty(key, value);
            }
        }
    }
    
    @Override
    public String toString() {        
        return m_properties.toString();        
    }

	public boolean isEmpty() {
		return m_properties.size() ==0;
	}
  
}
