package com.talnoro.schema;

import com.talnoro.config.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;

public class Definitions extends MapChildren<Definition> {

	static final String DEFINITIONS_PREFIX = "definitionsPrefix";
	static final String DEFINITIONS_DELIMITER = "definitionsDelimiter";
	static final String DEFINITIONS = "definitions";

	private String m_definitionsPrefix;
	private String m_definitionsDelimiter;
	/**
	 * Weak keys let a cache go away once its key function is no longer reachable. Cached maps are
	 * dropped when children are added, and are not updated when children are removed.
	 */
	private final Map<Function<Definition, String>, Map<String, Definition>> m_caches = Collections.synchronizedMap(new WeakHashMap<>());
	private final Schema schema;

	Definitions(Schema schema) {
		this.schema = schema;
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("<Definitions>");
		for (Definition child : getChildrenRO()) {
			s.append("\n" + child.getID());
		}
		s.append("</Definitions>");
		return s.toString();
	}

	/**
	 * @return the delimiter used to encode the hierarchy within the
	 *         definition names.
	 */
	public String getDefinitionsDelimiter() {
		return m_definitionsDelimiter;
	}

	/**
	 * Sets the delimiter used to denote the hierarchy of the tree within the
	 * definition names.
	 *
	 * @param definitionsDelimiter
	 *            the delimiter to set
	 */
	public void setDefinitionsDelimiter(String definitionsDelimiter) {
		m_definitionsDelimiter = definitionsDelimiter;
	}

	/**
	 * @return the definitionsPrefix
	 */
	public String getDefinitionsPrefix() {
		return m_definitionsPrefix;
	}

	/**
	 * @param definitionsPrefix
	 *            the definitionsPrefix to set
	 */
	public void setDefinitionsPrefix(String definitionsPrefix) {
		m_definitionsPrefix = definitionsPrefix;
	}

	void saveState(Function<String,String> nslookup, Config config) {
		config.setName(DEFINITIONS);

		// Null and empty values are both left out of the saved config.
		if (getDefinitionsDelimiter() != null && getDefinitionsDelimiter().length() > 0) {
			config.set(DEFINITIONS_DELIMITER, getDefinitionsDelimiter());
		}

		if (getDefinitionsPrefix() != null && getDefinitionsPrefix().length() > 0) {
			config.set(DEFINITIONS_PREFIX, getDefinitionsPrefix());
		}

		// create child nodes
		for (Definition child : getChildrenRO()) {
			Config childConfig = config.createNew();

			child.saveState(nslookup, childConfig);

			config.addChild(childConfig);
		}
	}

	public void addChild(final Definition child) {
		if (child == null) return;      // ignore null elements
		// A second definition with an existing ID is silently dropped, and the first one stays.
		if (getChild(child.getID()) != null) return; // ignore duplicates
		children().put(child.getID(), child);
		m_caches.clear();
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	public Definition getChildByIDThenByName(String idOrName) {
		// The lookup is by ID first; the name is tried only when no ID matches, and then the first
		// name match wins.
		Definition ret = getChild(idOrName); // this looks up on ID
		if (ret == null) {
			for (Definition child : children().values()) {
				if (StringUtils.equals(child.getName(), idOrName)) {
					return child;
				}
			}
		}
		return ret;
	}

	public Definition getChild(Function<Definition, String> hasher, String key) {
		Map<String, Definition> values;
		// Locking on the key function lets callers using different functions build their caches in
		// parallel.
		synchronized (hasher) {
			values = m_caches.get(hasher);
			if (values == null) {
				values = new HashMap<>();
				for (Definition definition : getChildrenRO()) {
					// Definitions that map to the same key overwrite each other, so the last one
					// in iteration order wins.
					values.put(hasher.apply(definition), definition);
				}
				m_caches.put(hasher, values);
			}
		}
		return values.get(key);
	}

	public void removeChild(Definition child) {
		if (child != null) children().remove(child.getID());
	}

	@Override
	void link(Definition def) {
		def.setSchema(schema);
	}

	@Override
	void unlink(Definition def) {
		def.setSchema(null);
	}
}
