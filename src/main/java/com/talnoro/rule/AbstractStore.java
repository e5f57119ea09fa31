/*
 * Keeps one rule cache per target namespace in a synchronized map and builds each cache lazily on
 * first read. read checks expiry while holding the map lock, creates a cache through
 * makeRuleCache, fills it through the read hook, then stores it through add and put. write runs a
 * worker on the cache that read returns and stores it again. Subclasses choose the cache type and
 * may override the hooks.
 */
package com.talnoro.rule;

import ca.odell.glazedlists.EventList;

import com.google.common.base.Function;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract class AbstractStore <T extends RuleCache>
implements Store {

	private final Map<String, T> caches = Collections.synchronizedMap(new HashMap<String, T>());

	@Override
	public EventList<RuleContext> getRules() {
		throw new UnsupportedOperationException(getClass().getName());
	}

	@Override
	public void reload() {
		// no default impl
	}

	@Override
	public void setBaseDirectory(File baseDirectory) {
		throw new UnsupportedOperationException(getClass().getName());
	}

	protected void clear() {
		this.caches.clear();
	}

	protected Object getLockObject() {
		return this.caches;
	}

	/**
	 * By default only a missing entry counts as expired, so a built cache is reused until clear.
	 */
	protected boolean isExpired(String key, RuleCache ref) {
		return ref == null;
	}

	protected abstract T makeRuleCache();

	protected T put(String key, T ref) {
		return this.caches.put(key, ref);
	}

	@Override
	public T read(String targetNamespace) {
		// Holding the map's own lock across lookup, build and put means two concurrent readers of
		// one namespace get the same cache.
		synchronized(getLockObject()) {
			T ref = this.caches.get(targetNamespace);
			if (isExpired(targetNamespace, ref)) {
				ref = makeRuleCache();
				ref.setTargetNamespace(targetNamespace);

				read(targetNamespace, ref);

				add(ref);
			}
			return ref;
		}
	}

	protected void read(String namespace, RuleCache ref) {
		// no default impl
	}

	protected void add(T ref) {
		put(ref.getTargetNamespace(), ref);
	}

	@Override
	public void write(String namespace, Function<RuleCache, ?> worker) {
		add(result(namespace, worker));
	}

	protected T result(String namespace, Function<RuleCache, ?> worker) {
		T ruleCache = read(namespace);
		worker.apply(ruleCache);
		return ruleCache;
	}

	protected Collection<T> values() {
		return this.caches.values();
	}
}
