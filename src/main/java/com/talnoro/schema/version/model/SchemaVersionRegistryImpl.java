/*
 * Holds schema snapshots per group version, keyed by source so each version has at most one
 * snapshot per source, and keeps a per-source view of the snapshots that belong to each group's
 * enabled version. addSchema, removeSchema, enableVersioning and disableVersioning update the
 * schemas and enabledSnapshot maps, then call fireRefresh for the affected sources. Listeners
 * attach per source through register, which wraps each delegate so it only hears real changes, and
 * detach through unregister, which runs the stored removal action.
 */
package com.talnoro.schema.version.model;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SchemaVersionRegistryImpl implements SchemaVersionRegistry {
    /**
     * Maps each source to the snapshot from its group's enabled version; when a source is absent
     * here, listeners fall back to their start ref.
     */
    private final ConcurrentMap<SchemaSourceRef, SchemaRef> enabledSnapshot = 
            new ConcurrentHashMap<>();
    /**
     * Holds at most one enabled version per group.
     */
    private final Map<SchemaGroup, SchemaGroupVersion> enabledVersion = 
            new ConcurrentHashMap<>();
    /**
     * Wrapped listeners per source; CopyOnWriteArrayList lets fireRefresh iterate while register
     * or unregister change the list.
     */
    private final ConcurrentMap<SchemaSourceRef, Collection<SnapshotChanger>> registered =
            new ConcurrentHashMap<>();
    /**
     * A version appears here only once a snapshot is added to it, and remove drops the version
     * once its map becomes empty.
     */
    private final ConcurrentMap<SchemaGroupVersion, ConcurrentMap<SchemaSourceRef, SchemaRef>> schemas = 
            new ConcurrentHashMap<>();
    /**
     * Maps the caller's delegate to the action that removes its wrapper, since callers unregister
     * the delegate they passed in, never the wrapper.
     */
    private final Map<SnapshotChanger, Runnable> unregister =
            new ConcurrentHashMap<>();
    
    /**
     * Builds a candidate map first so putIfAbsent can install a new version atomically; if the
     * version already exists, the snapshot goes into the existing map, and a second snapshot for
     * the same source is refused even if it is equal to the first.
     */
    private void add(SchemaGroupVersion group, SchemaRef schema) {
        ConcurrentMap<SchemaSourceRef, SchemaRef> create =
                new ConcurrentHashMap<SchemaSourceRef, SchemaRef>();
        create.put(schema.source(), schema);
        ConcurrentMap<SchemaSourceRef, SchemaRef> existing =
                schemas.putIfAbsent(group, create);
        if (existing != null) {
            if (existing.putIfAbsent(schema.source(), schema) != null) {
                throw new IllegalStateException("SchemaGroupVersion can not contain more than one snapshot from a given source");
            }
        }
    }
    
    @Override
    public void addSchema(SchemaGroupVersion version, SchemaRef snapshot) {
        if (version == null) {
            throw new NullPointerException("version can not be null");
        }
        if (snapshot == null) {
            throw new NullPointerException("snapshot can not be null");
        }
        // A source already used by a version of another group is rejected, while another version
        // of the same group may reuse it.
        SchemaGroup current = getOwner(snapshot.source());
        if (current != null && !current.equals(version.group())) {
            throw new IllegalStateException(new StringBuilder("snapshot can only be associated with the schema group: ").append(current.name()).toString());
        }
        add(version, snapshot);
        // Only snapshots added to the enabled version reach enabledSnapshot; putIfAbsent keeps any
        // entry already there, and listeners fire only when a new entry is written.
        if (isEnabled(version)) {
            if (enabledSnapshot.putIfAbsent(snapshot.source(), snapshot) == null) {
                fireRefresh(Collections.singleton(snapshot.source()));
            }
        }
    }
    
    private void disable(SchemaGroupVersion version) {
        // Clears the enabled snapshots for the version's sources without notifying anyone; callers
        // fire the refresh afterwards.
        for (SchemaSourceRef source : sources(version)) {
            enabledSnapshot.remove(source);
        }
    }
    
    @Override
    public void disableVersioning(SchemaGroup group) {
        if (group == null) {
            throw new NullPointerException("group can not be null");
        }
        // With the entry removed and its sources cleared, fireRefresh passes null and each wrapper
        // falls back to its start ref.
        SchemaGroupVersion before = enabledVersion.remove(group);
        if (before != null) {
            disable(before);
            fireRefresh(sources(before));
        }
    }
    
    @Override
    public void enableVersioning(SchemaGroupVersion version) {
        if (version == null) {
            throw new NullPointerException("version can not be null");
        }
        // Re-enabling the version that is already enabled does nothing and fires nothing.
        if (isEnabled(version)) {
            return;
        }
        // Collects the sources of both the new and the previous version, so a source found only in
        // the old version is refreshed too and receives null, which wrappers map back to their
        // start ref.
        Collection<SchemaSourceRef> refresh = new HashSet<>();
        refresh.addAll(sources(version));
        // put swaps in the new version and returns the previous one; the old entries are cleared
        // before the new snapshots are written, so a source shared by both ends up with the new
        // snapshot.
        SchemaGroupVersion before = enabledVersion.put(version.group(), version);
        if (before != null) {
            disable(before);
            refresh.addAll(sources(before));
        }
        for (SchemaRef snapshot : snapshots(version)) {
            enabledSnapshot.put(snapshot.source(), snapshot);
        }
        fireRefresh(refresh);
    }
    
    /**
     * For each source, every registered wrapper gets the current enabled snapshot, or null if
     * there is none; the wrappers ignore values they already hold.
     */
    private void fireRefresh(Collection<SchemaSourceRef> sources) {
        for (SchemaSourceRef source : sources) {
            Collection<SnapshotChanger> changers = registered.get(source);
            if (changers != null) {
                SchemaRef snapshot = enabledSnapshot.get(source);
                for (SnapshotChanger changer : changers) {
                    changer.applySchema(snapshot);
                }
            }
        }
    }
    
    @Override
    public SchemaGroupVersion getEnabledVersion(SchemaGroup group) {
        if (group == null) {
            throw new NullPointerException("group can not be null");
        }
        return enabledVersion.get(group);
    }
    
    @Override
    public Collection<SchemaGroup> getGroups() {
        // Groups are derived from versions that currently hold snapshots, so a group whose
        // versions are all empty is not listed, even if one of them is enabled.
        Set<SchemaGroupVersion> input = schemas.keySet();
        Set<SchemaGroup> rval = new HashSet<>(input.size());
        for (SchemaGroupVersion i : input) {
            rval.add(i.group());
        }
        return Collections.unmodifiableCollection(rval);
    }

    @Override
    public SchemaGroup getOwner(SchemaSourceRef source) {
        // Scans every version and returns the group of the first version holding the source, or
        // null if none does.
        for (Map.Entry<SchemaGroupVersion, ConcurrentMap<SchemaSourceRef, SchemaRef>> version : schemas.entrySet()) {
            if (version.getValue().containsKey(source)) {
                return version.getKey().group();
            }
        }
        return null;
    }
    
    @Override
    public SchemaGroupVersion getVersion(SchemaRef schema) {
        for (Map.Entry<SchemaGroupVersion, ConcurrentMap<SchemaSourceRef, SchemaRef>> version : schemas.entrySet()) {
            // Scans every version's snapshots, so cost grows with the total number of snapshots;
            // returns the first version holding an equal snapshot, or null.
            if (version.getValue().containsValue(schema)) {
                return version.getKey();
            }
        }
        return null;
    }
    
    private boolean isEnabled(SchemaGroupVersion version) {
        // getEnabledVersion may return null; calling equals on the argument simply yields false in
        // that case.
        return version.equals(getEnabledVersion(version.group()));
    }
    
    @Override
    public void register(SchemaRef start, final SnapshotChanger delegate) {
        if (start == null) {
            throw new NullPointerException("start can not be null");
        }
        if (delegate == null) {
            throw new NullPointerException("delegate can not be null");
        }
        // A fresh list is offered through putIfAbsent so that concurrent registrations for one
        // source share a single list.
        Collection<SnapshotChanger> listeners = new CopyOnWriteArrayList<>();
        Collection<SnapshotChanger> existing = registered.putIfAbsent(start.source(), listeners);
        if (existing != null) {
            listeners = existing;
        }
        // The wrapper remembers the last snapshot it delivered, starting with start, and forwards
        // only changes, mapping null back to start; for example with start S, enabling S2 forwards
        // S2 and disabling then forwards S again.
        final SnapshotChanger listener = new SnapshotChanger() {
            volatile SchemaRef current = start;
            @Override
            public void applySchema(SchemaRef schema) {
                if (schema == null) {
                    schema = start;
                }
                if (!schema.equals(current)) {
                    current = schema;
                    delegate.applySchema(schema);
                }
            }
        };
        listeners.add(listener);
        // Stores the removal keyed by the caller's delegate, so unregister can find a wrapper the
        // caller never saw.
        unregister.put(delegate, new Runnable() {
            @Override
            public void run() {
                registered.get(start.source()).remove(listener);
            }
        });
        // Delivers the current state once: the enabled snapshot for the source is forwarded only
        // if one exists and differs from start.
        listener.applySchema(enabledSnapshot.get(start.source()));
    }
    
    /**
     * remove(key, value) drops the version only when its map equals an empty map, so removing the
     * last snapshot also removes the version key.
     */
    private void remove(SchemaGroupVersion group, SchemaRef schema) {
        ConcurrentMap<SchemaSourceRef, SchemaRef> existing = schemas.get(group);
        if (existing != null) {
            // Removal goes by source, so whatever snapshot the version holds for that source is
            // removed, not only one equal to the argument.
            if (existing.remove(schema.source()) != null) {
                schemas.remove(group, Collections.emptyMap());
            }
        }
    }
    
    @Override
    public void removeSchema(SchemaGroupVersion version, SchemaRef snapshot) {
        if (version == null) {
            throw new NullPointerException("version can not be null");
        }
        if (snapshot == null) {
            throw new NullPointerException("snapshot can not be null");
        }
        remove(version, snapshot);
        if (isEnabled(version)) {
            // Clears the entry only if it still holds this exact snapshot and fires only then;
            // listeners receive null and fall back to their start ref.
            if (enabledSnapshot.remove(snapshot.source(), snapshot)) {
                fireRefresh(Collections.singleton(snapshot.source()));
            }
        }
    }
    
    @Override
    public SchemaRef getSchema(SchemaGroupVersion group, SchemaSourceRef from) {
        if (group == null) {
            throw new NullPointerException("group can not be null");
        }
        if (from == null) {
            throw new NullPointerException("from can not be null");
        }
        ConcurrentMap<SchemaSourceRef, SchemaRef> existing = schemas.get(group);
        if (existing != null) {
            return existing.get(from);
        }
        return null;
    }
    
    private Collection<SchemaRef> snapshots(SchemaGroupVersion group) {
        ConcurrentMap<SchemaSourceRef, SchemaRef> existing = schemas.get(group);
        if (existing != null) {
            // Read-only live view, so later changes to the version's map show through it.
            return Collections.unmodifiableCollection(existing.values());
        } else {
            return Collections.emptySet();
        }
    }
    
    private Collection<SchemaSourceRef> sources(SchemaGroupVersion group) {
        ConcurrentMap<SchemaSourceRef, SchemaRef> existing = schemas.get(group);
        if (existing != null) {
            // Read-only live view of the version's sources, so later changes to the version's map
            // show through it.
            return Collections.unmodifiableCollection(existing.keySet());
        } else {
            return Collections.emptySet();
        }
    }
    
    @Override
    public void unregister(SnapshotChanger changer) {
        if (changer == null) {
            throw new NullPointerException("changer can not be null");
        }
        // Removing the entry first makes a second unregister of the same changer do nothing.
        Runnable runnable = unregister.remove(changer);
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public Collection<SchemaGroupVersion> getVersions(SchemaGroup group) {
        // As in getGroups, only versions holding snapshots are considered; a null group matches
        // none and gives an empty result.
        Set<SchemaGroupVersion> input = schemas.keySet();
        Set<SchemaGroupVersion> rval = new HashSet<>(input.size());
        for (SchemaGroupVersion i : input) {
            if (i.group().equals(group)) {
                rval.add(i);
            }
        }
        return Collections.unmodifiableCollection(rval);
    }
}
