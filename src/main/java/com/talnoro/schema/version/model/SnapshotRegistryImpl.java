/*
 * Keeps a schema provider for each snapshot schema reference, and for each schema source the
 * reference with the newest creation time, and tells registered listeners whenever a provider is
 * attached. setSchemaResolver is the only writer. It stores the provider once, updates the
 * source's latest entry with a lock-free compare-and-replace loop, and then notifies listeners in
 * registration order. Readers query the concurrent maps directly, so lookups can run while
 * registrations happen. A null provider only removes the reference's provider.
 */
package com.talnoro.schema.version.model;

import com.talnoro.lang.Predicate;
import com.talnoro.lang.Provider;
import com.talnoro.schema.Schema;
import com.talnoro.utils.PairValue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SnapshotRegistryImpl implements SnapshotRegistry {
	/**
	 * Each reference holds at most one provider; attaching another while it has one throws.
	 */
	private ConcurrentMap<SchemaRef, Provider<Schema>> provider= new ConcurrentHashMap<SchemaRef, Provider<Schema>>();
	/**
	 * For each source, holds the creation time paired with the reference registered with the
	 * highest time so far.
	 */
	private ConcurrentMap<SchemaSourceRef, PairValue<Long, SchemaRef>> latest = new ConcurrentHashMap<SchemaSourceRef, PairValue<Long, SchemaRef>>();
	/**
	 * A copy-on-write list lets listeners be added or removed while a notification loop iterates
	 * over an earlier snapshot of the list.
	 */
	private Collection<SnapshotListener> listeners = new CopyOnWriteArrayList<SnapshotListener>();

	@Override
	public void setSchemaResolver(SchemaRef ref, Provider<Schema> schema, final long created) {
		if (ref == null) {
			throw new NullPointerException("schema reference can not be null");
		}

		// A null provider removes the reference's existing provider, as the interface asks.
		if (schema == null) {
			provider.remove(ref);
			return;
		}

		// putIfAbsent checks and inserts in one atomic step, so when two threads attach the same
		// reference exactly one succeeds and the other throws.
		if (provider.putIfAbsent(ref, schema) != null) {
			throw new IllegalStateException("this schema reference already has a schema attached");
		}
		
		// The latest entry is updated before listeners run, so a listener calling
		// getLatestSchemaRef already sees this reference if it is the newest.
		setLatestIfNecessary(created, ref);
		
		
		for (SnapshotListener listener : listeners) {
			listener.addSchemaResolver(this, ref);
		}
	}

	private void setLatestIfNecessary(final long created, SchemaRef ref) {
		SchemaSourceRef key = ref.source();
		
		final PairValue<Long, SchemaRef> newValue = PairValue.of(created, ref);

		Predicate<PairValue<Long, SchemaRef>> needsReplacing = new Predicate<PairValue<Long, SchemaRef>>() {

			@Override
			public boolean matches(PairValue<Long, SchemaRef> oldValue) {
				// Ties go to the newer call. An old time of 100 and a new time of 100 replaces the
				// entry; an old time of 150 and a new time of 100 keeps the old one.
				if ( oldValue.getFirst() <= created) {
					return true;
				}
				return false;
			}
		};
		
		// Retries when another thread changed the entry between the read and the replace; replace
		// succeeds only if the entry still holds oldValue.
		while (true) {
			PairValue<Long, SchemaRef> oldValue = latest.putIfAbsent(key, newValue);
			
			if (oldValue == null) {
				return;
			}
			
			if (needsReplacing.matches(oldValue)) {
				if (latest.replace(key, oldValue, newValue)) {
					return;
				}
			} else {
				return;
			}
		}
	}

	@Override
	public Provider<Schema> getSchemaResolver(SchemaRef ref) {
		return provider.get(ref);
	}

	@Override
	public Collection<SchemaRef> getSchemaRefs(SchemaSourceRef sourceRef) {
		if (sourceRef == null) {
			throw new NullPointerException("schema source reference can not be null");
		}
		
		// Scans every registered reference, so the cost grows with the registry size; the caller
		// gets a read-only copy that later registrations do not change.
		Set<SchemaRef> refs = new HashSet<SchemaRef>();
		
		for (SchemaRef ref : provider.keySet()) {
			if (ref.source().equals(sourceRef)) {
				refs.add(ref);
			}
		}
		
		return Collections.unmodifiableSet(refs);
	}

	@Override
	public boolean hasSchemaResolver(SchemaRef ref) {
		return provider.containsKey(ref);
	}

	@Override
	public void addSnapshotListener(SnapshotListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSnapshotListener(SnapshotListener listener) {
		listeners.remove(listener);
	}

	@Override
	public SchemaRef getLatestSchemaRef(SchemaSourceRef sourceRef) {
		// Gives null when no reference has been registered for that source.
		PairValue<Long, SchemaRef> value = latest.get(sourceRef);
		if (value != null) {
			return value.getSecond();
		}
		return null;
	}
	
}
