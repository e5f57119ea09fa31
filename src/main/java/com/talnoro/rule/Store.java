/*
 * Keeps one RuleCacheImpl per namespace string and shows the rule contexts of every cache through
 * one CompositeList built from per-cache member lists. read builds and loads a fresh cache when
 * isExpired says so, and transform hands the change to the subclass's write and then installs the
 * returned cache through put. put swaps the old cache's member list in the composite for the new
 * one. Observable match strategies push rule changes into a cache's view, and rule edits made
 * through that view go back through transform. Composite changes happen under its write lock, and
 * read and transform are synchronized on the store.
 */
package com.talnoro.rule;

import ca.odell.glazedlists.CompositeList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.util.concurrent.Lock;

import com.talnoro.lang.Visitor;
import com.talnoro.rule.strategy.QPathMatchingStrategy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Each implementation of the rule cache combines a persistence store with an
* in-memory transient store.
*/
abstract class Store {

	/**
	 * Pairs a RuleCache with its own member list of the shared composite; put and clear use view
	 * to attach or detach the cache's rules.
	 */
	static class RuleCacheImpl extends RuleCache {
		final EventList<RuleContext> view;

		RuleCacheImpl(Collection<? extends MatchStrategy> strategies, EventList<RuleContext> view) {
			super(strategies);
			this.view = view;
		}
	}
	/**
	* Map String namespace to cached value
	*/
	private final Map<String, RuleCacheImpl> caches = new HashMap<String, RuleCacheImpl>();
	/**
	 * Union of every registered cache's view, so callers of getRules see the rules of all
	 * namespaces in one list.
	 */
	private final CompositeList<RuleContext> rules = new CompositeList<RuleContext>();

	protected final void clear() {
		Lock l = rules.getReadWriteLock().writeLock();
		l.lock();
		try {
			// Each view is detached before the map is emptied, so the composite keeps no view of a
			// cache the store no longer tracks; a rejected removal is logged and the loop goes on
			// with the rest.
			for (RuleCacheImpl value : caches.values()) {
				try {
					rules.removeMemberList(value.view);
				} catch (IllegalArgumentException e) {
					Logger.getLogger(Store.class.getName()).log(Level.SEVERE, null, e);
				}
			}
			caches.clear();
		} finally {
			l.unlock();
		}
	}

	public final EventList<RuleContext> getRules() {
		return rules;
	}

	/**
	* Determine if the supplied value has expired or become redundant.
	*
	* @param key
	* The target namespace.
	* @param value
	* The previously cached value.
	* @return <code>true</code> iff the value is expired, <code>false</code>
	* otherwise.
	*/
	protected boolean isExpired(String key, RuleCache value) {
		// By default only a missing cache counts as expired, so a loaded cache is reused until
		// something replaces it; subclasses can override this to add their own staleness test.
		return value == null;
	}

	/**
	* Load the configuration into the supplied value (assumed to be the new
	* one).
	*
	* @param targetNamespace
	* The target namespace of the configuration.
	* @param value
	* The in-memory representation.
	*/
	protected abstract void load(String targetNamespace, RuleCache value);

	/**
	* @return The new in-memory rule cache representation.
	*/
	protected final RuleCacheImpl newRuleCache() {
		Collection<? extends MatchStrategy> strategies = RuleCacheConstants.STRATEGY_PROVIDER.get();
		EventList<RuleContext> rulesView;
		Lock l = rules.getReadWriteLock().writeLock();
		l.lock();
		try {
			// The member list is created under the composite's write lock but not added to it
			// here; it becomes part of the composite only when put calls addMemberList.
			rulesView = rules.createMemberList();
		} finally {
			l.unlock();
		}
		final RuleCacheImpl rval = new RuleCacheImpl(strategies, rulesView);
		for (final MatchStrategy strategy : strategies) {

			// Only Observable strategies get an observer; each notification carries a Map.Entry
			// from rule identity to rule, and a null rule means the identity is only removed.
			if (strategy instanceof Observable) {
				((Observable) strategy).addObserver(new Observer() {

					// Scans contexts under their write lock and removes the first entry whose path
					// and rule contexts build an identity equal to identity, stopping after that
					// one match.
					private void remove(EventList<RuleContext> contexts, QPathMatchingStrategy.RuleIdentity identity) {
						contexts.getReadWriteLock().writeLock().lock();
						try {
							Iterator<RuleContext> existing = contexts.iterator();
							while (existing.hasNext()) {
								RuleContext rule = existing.next();
								if (identity.equals(new QPathMatchingStrategy.RuleIdentity(rule.getPath(),
										rule.getRule().getContexts()))) {
									existing.remove();
									return;
								}
							}
						} finally {
							contexts.getReadWriteLock().writeLock().unlock();
						}
					}

					@Override
					public void update(Observable o, Object arg) {
						@SuppressWarnings("unchecked")
						Map.Entry<QPathMatchingStrategy.RuleIdentity, Rule> event =
								(Map.Entry<QPathMatchingStrategy.RuleIdentity, Rule>) arg;
						final QPathMatchingStrategy.RuleIdentity identity = event.getKey();
						final Rule rule = event.getValue();
						// The old entry for the identity is removed first, so an update replaces
						// the rule instead of adding a second copy, and a null rule leaves it
						// removed.
						remove(rulesView, identity);
						if (rule != null) {
							// The new context is bound to rval; writing a rule into it does not
							// change it in place but goes through Store.transform for the
							// context's namespace.
							rulesView.add(new BasicRuleContext(rval, identity.getPath(), rule) {

								/*
								* (non-Javadoc)
								*
								* @see com.talnoro.rule.BasicRuleContext#setRule(com.talnoro.rule.Rule)
								*/
								@Override
								public void setRule(final Rule writeback) {
									// Going through transform lets the subclass write persist the
									// edit and put install the resulting cache, which replaces
									// this view in the composite.
									Store.this.transform(getTargetNamespace(), new Visitor<RuleCache>() {

										/*
										* (non-Javadoc)
										*
										* @see
										* com.talnoro.lang.Visitor#visit(java.lang.Object)
										*/
										@Override
										public void visit(RuleCache t) {
											// Stores writeback at the same path, keyed with the
											// contexts of the rule from the notification, not
											// those of writeback.
											t.setRule(identity.getPath(), writeback, rule.getContexts());
										}
									});
								}
							});
						}
					}
				});
			}
		}
		return rval;
	}

	/**
	* Store the supplied value for the target namespace.
	*
	* @param targetNamespace
	* The target namespace.
	* @param value
	* The in-memory representation.
	* @return The previously cached value or <code>null</code>.
	*/
	protected final RuleCacheImpl put(String targetNamespace, RuleCacheImpl value) {
		RuleCacheImpl rval = caches.put(targetNamespace, value);
		// Putting the same instance again leaves the composite as it is; otherwise any old view is
		// detached and the new one attached under a single write lock, and value must not be null
		// since its view is read.
		if (rval != value) {
			Lock l = rules.getReadWriteLock().writeLock();
			l.lock();
			try {
				if (rval != null) {
					try {
						rules.removeMemberList(rval.view);
					} catch (IllegalArgumentException e) {
						Logger.getLogger(Store.class.getName()).log(Level.SEVERE, null, e);
					}
				}
				rules.addMemberList(value.view);
			} finally {
				l.unlock();
			}
		}
		return rval;
	}

	public synchronized RuleCacheImpl read(String targetNamespace) {
		RuleCacheImpl value = caches.get(targetNamespace);
		// Example: on the first read of "ns" the map returns null, so by default isExpired is
		// true; a cache is built, tagged with "ns", filled by load and registered, and a second
		// read returns that same instance.
		if (isExpired(targetNamespace, value)) {
			value = newRuleCache();
			value.setTargetNamespace(targetNamespace);
			load(targetNamespace, value);
			// Keyed by the namespace the cache reports after load, not directly by the argument.
			this.put(value.getTargetNamespace(), value);
		}
		return value;
	}

	/**
	* Apply a transform to in-memory cache and persistent store.
	*
	* @param key
	* The target namespace.
	* @param transform
	* The transform.
	*/
	public synchronized void transform(String key, Visitor<? super RuleCache> transform) {
		// write returns the new cache, and registering it under its own namespace replaces the
		// previous cache and its view; being synchronized, this never interleaves with read on the
		// same store.
		RuleCacheImpl result = write(key, transform);
		this.put(result.getTargetNamespace(), result);
	}

	/**
	* Apply the supplied transform and persist the result.
	*
	* @param transform
	* The transform to apply.
	* @param key
	* The target namespace.
	* @return The new in-memory representation.
	*/
	protected abstract RuleCacheImpl write(String key, Visitor<? super RuleCache> transform);
}
