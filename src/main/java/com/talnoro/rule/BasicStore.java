/*
 * Builds plain rule caches from whatever strategies the shared provider returns.
 */
package com.talnoro.rule;

public class BasicStore extends AbstractStore<RuleCache> {

	public BasicStore() {
	}

	@Override
	protected RuleCache makeRuleCache() {
		return new RuleCache(RuleCacheConstants.STRATEGY_PROVIDER.get());
	}
}
