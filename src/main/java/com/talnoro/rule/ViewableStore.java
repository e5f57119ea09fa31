/*
 * Presents the rules of every namespace as one combined observable list. Each cache owns a member
 * list of the composite. Observers on observable strategies rewrite that list as rules change. put
 * swaps member lists when a namespace's cache is replaced. A rule context placed in the view sends
 * edits back through the store's write, so the cache updates and the view follows.
 */
package com.talnoro.rule;

import ca.odell.glazedlists.CompositeList;
import ca.odell.glazedlists.EventList;

import com.talnoro.rule.strategy.QPathMatchingStrategy.RuleIdentity;
import com.google.common.base.Function;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;

public class ViewableStore extends AbstractStore<ViewableStore.RuleCacheImpl> {

	static class RuleCacheImpl extends RuleCache {
		final EventList<RuleContext> 				view;

		RuleCacheImpl(Collection<? extends MatchStrategy> strategies, EventList<RuleContext> m) {
			super(strategies);
			view = m;
		}
	}

	private final CompositeList<RuleContext> 		rules = new CompositeList<>();

	@Override
	protected void clear() {
		// Member lists are detached before the map is emptied, because afterwards the caches that
		// hold them can no longer be reached.
		for (RuleCacheImpl rci : values()) {
			rules.removeMemberList(rci.view);
		}

		super.clear();
	}

	@Override
	public EventList<RuleContext> getRules() {
		return rules;
	}

	@Override
	protected RuleCacheImpl makeRuleCache() {
		final Collection<? extends MatchStrategy> strategies = RuleCacheConstants.STRATEGY_PROVIDER.get();
		final EventList<RuleContext> m = rules.createMemberList();

		final RuleCacheImpl rci = new RuleCacheImpl(strategies, m);
		for (MatchStrategy ms : strategies) {
			if (ms instanceof Observable) {
				// keep the view in sync with rule changes reported by the strategy
				((Observable)ms).addObserver(new Observer() {

					@Override
					public void update(Observable o, Object arg) {
						// The strategy reports an entry of identity and rule, and a null rule
						// means removal. The old context for that identity is dropped first, so an
						// update replaces it rather than adding a duplicate.
						@SuppressWarnings("unchecked")
						final Entry<RuleIdentity, Rule> e = (Entry<RuleIdentity, Rule>) arg;
						final RuleIdentity identity = e.getKey();
						final Rule rule = e.getValue();

						remove(m, identity);

						if (rule != null) {
							m.add(new BasicRuleContext(rci, identity.getPath(), rule) {

								@Override
								public void setRule(final Rule writeback) {
									ViewableStore.this.write(getTargetNamespace(), new Function<RuleCache, Object>() {

										@Override
										public Object apply(RuleCache target) {
											// The original rule's contexts are reused, so the
											// written rule keeps the same identity and its
											// notification replaces this entry.
											target.setRule(identity.getPath(), writeback, rule.getContexts());
											return null;
										}
									});
								};
							});
						}
					}

					private void remove(EventList<RuleContext> m, RuleIdentity identity) {
						m.getReadWriteLock().writeLock().lock();
						try {
							Iterator<RuleContext> iterator = m.iterator();
							while(iterator.hasNext()) {
								RuleContext rule = iterator.next();
								// The identity is rebuilt from path and contexts, and only the
								// first match is removed.
								if (identity.equals(new RuleIdentity(rule.getPath(), rule.getRule().getContexts()))) {
									iterator.remove();
									break;
								}
							}
						} finally {
							m.getReadWriteLock().writeLock().unlock();
						}
					}

				});
			}
		}

		return rci;
	}

	@Override
	protected RuleCacheImpl put(String key, RuleCacheImpl ref) {
		RuleCacheImpl old = super.put(key, ref);
		// Storing the same cache again leaves the composite alone, so its member list is never
		// added twice.
		if (old != ref) {
			if (old != null) {
				rules.removeMemberList(old.view);
			}
			rules.addMemberList(ref.view);
		}
		return old;
	}
}
