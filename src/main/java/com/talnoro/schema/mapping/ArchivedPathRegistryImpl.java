/*
 * Keeps archived message nodes in a concurrent two-key map from base path and schema to
 * relative-path maps. It also reads and writes them in a Config. restoreState rebuilds the
 * registry held in the root's tree context from an "archives" element. saveState writes that
 * registry back under the same element and attribute names. Each message's "sch" parameter is
 * stripped on save because the schema is recorded once per archive element. Restore copies it back
 * onto every message before deserializing, so the two methods must stay symmetric.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldactions.PathObject;
import com.talnoro.config.Config;
import com.talnoro.lang.Function;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.version.model.SchemaRef;
import com.talnoro.schema.version.model.SchemaRefs;
import com.talnoro.utils.ConcurrentHashMap3;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Map3;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the set of paths that have been archived, per base path and schema.
 */
public class ArchivedPathRegistryImpl implements ArchivedPathRegistry {

	private static final String ELEMENT_ARCHIVES = "archives";
	private static final String ELEMENT_ARCHIVE = "archive";
	private static final String ATTRIBUTE_BASE = "base";
	private static final String ATTRIBUTE_SCHEMA_NAME = "schemaName";
	private static final String ATTRIBUTE_RELATIVE = "relative";

	public static void restoreState(final MessageFieldNode root, final Config state, final Function<Config, MessageFieldNode> deserialize) {
		final Config archives = state.getChild(ELEMENT_ARCHIVES);
		if (archives == null) {
			return;
		}

		// The registry lives in the tree context, shared by every node of that tree; restoring
		// reuses an existing one or creates it.
		final ArchivedPathRegistry self = root.getTreeContext().getOrPut(ArchivedPathRegistry.class, new ArchivedPathRegistryImpl());
		final SchemaProvider schemaProvider = root.getTreeContext().get(SchemaProvider.class);

		for (final Iterator<Config> ii = archives.getChildrenWithName_iterator(ELEMENT_ARCHIVE); ii.hasNext();) {
			final Config archive = ii.next();
			// Every message in this archive element is tied to this one schema name.
			final String schemaName = archive.getString(ATTRIBUTE_SCHEMA_NAME);
			final Map<PathObject, MessageFieldNode> archivedMessages = new HashMap<>();
			for (final Iterator<Config> jj = archive.getChildren_iterator(); jj.hasNext();) {
				final Config c = jj.next();
				final String relative = c.getString(ATTRIBUTE_RELATIVE);
				// Children without a relative path cannot be keyed, so they are skipped.
				if (relative == null) {
					continue;
				}
				// The schema the archived message was defined against is stored at
				// the message level to get the content rendered the way it
				// was originally intended.
				c.set("sch", schemaName);
				archivedMessages.put(PathObject.valueOf(relative), deserialize.apply(c));
			}

			// Archive elements with no usable children add nothing; put would also remove rather
			// than store an empty map.
			if (archivedMessages.isEmpty() == false) {
				final PathObject base = PathObject.valueOf(archive.getString(ATTRIBUTE_BASE));
				// For example, base "A/B", schema "s1" and a child with relative "C" give an entry
				// keyed (A/B, s1) that maps path C to the deserialized node.
				self.put(base, SchemaRefs.resolve(schemaProvider, schemaName), archivedMessages);
			}
		}
	}

	public static void saveState(final MessageFieldNode root, final Config state, final Function<MessageFieldNode, Config> serialize) {
		// getIfPresent is used so that saving never creates a registry on a tree that had none.
		final ArchivedPathRegistry self = root.getTreeContext().getIfPresent(ArchivedPathRegistry.class);
		if (self == null) {
			return;
		}

		// Make a safe copy of the known bases
		final Collection<PathObject> bases = new HashSet<>(self.bases());

		// Abort if we could see no archives.
		if (bases.isEmpty()) {
			return;
		}

		// We build against a new structure so we have a clean slate to build up
		// from and we don't have to delete items from the old state later.
		final Config archives = state.createNew(ELEMENT_ARCHIVES);

		// Visit each base, and each schema within that base and serialize the
		// archived messages
		for (final PathObject base: bases) {
			for (final SchemaRef schemaRef: self.schemas(base)) {
				final Map<PathObject, MessageFieldNode> archivedMessages = self.get(base, schemaRef);
				// Empty pairs are skipped so no empty archive element is written.
				if (archivedMessages.isEmpty() == false) {
					final Config archive = state.createNew(ELEMENT_ARCHIVE);
					archive.set(ATTRIBUTE_SCHEMA_NAME, schemaRef.name());
					archive.set(ATTRIBUTE_BASE, base.getFullPath());

					// Write each message
					for (final Map.Entry<PathObject, MessageFieldNode> entry: archivedMessages.entrySet()) {
						final Config c = serialize.apply(entry.getValue());
						c.set(ATTRIBUTE_RELATIVE, entry.getKey().getFullPath());
						// Remove the message schema; it is stored on the archive.
						c.removeParameter("sch");
						archive.addChild(c);
					}
					archives.addChild(archive);
				}
			}
		}

		// Add the archive to the config
		if (archives.getChildren_iterator().hasNext()) {
			state.addChild(archives);
		}
	}

	/**
	 * Keys are base path then schema; each value maps relative paths to archived nodes.
	 */
	private Map3<PathObject, SchemaRef, PathObject, MessageFieldNode> archives =
			new ConcurrentHashMap3<PathObject, SchemaRef, PathObject, MessageFieldNode>();

	public ArchivedPathRegistryImpl() {
	}

	@Override
	public Set<PathObject> bases() {
		return Collections.unmodifiableSet(archives.keySet());
	}

	@Override
	public Map<PathObject, MessageFieldNode> get(final PathObject path, final SchemaRef schemaRef) {
		final Map<PathObject, MessageFieldNode> m = archives.get(path, schemaRef);
		if (m == null) {
			// A missing pair reads as an empty map, never null, so callers can iterate directly.
			return Collections.emptyMap();
		}
		return m;
	}

	@Override
	public void put(final PathObject path, final SchemaRef schemaRef, final Map<PathObject, ? extends MessageFieldNode> prunedPaths) {
		// Storing an empty map deletes the pair instead, so no stored pair is ever empty.
		if (prunedPaths.isEmpty()) {
			archives.remove2(path, schemaRef);
		} else {
			// Callers receive the map through an unmodifiable wrapper and so cannot change it.
			archives.put(path, schemaRef, GeneralUtils.unmodifiable(prunedPaths));
		}
	}

	@Override
	public Map<PathObject, MessageFieldNode> remove(final PathObject path, final SchemaRef schemaRef) {
		final Map<PathObject, MessageFieldNode> m = archives.remove2(path, schemaRef);
		if (m == null) {
			// Removing an absent pair also yields an empty map rather than null.
			return Collections.emptyMap();
		}
		return m;
	}

	@Override
	public Set<SchemaRef> schemas(final PathObject path) {
		return Collections.unmodifiableSet(archives.keySet(path));
	}

}
