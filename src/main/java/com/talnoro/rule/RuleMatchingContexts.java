package com.talnoro.rule;

import java.util.HashSet;
import java.util.Set;

/**
 * The general rule contexts.
 */
public enum RuleMatchingContexts implements RuleMatchingContext {
    /** Rules applied when editing and running tests. */
    DEFAULT,
    /** Rules applied to the requests received by a stub. */
    STATIC_VAPP_IN,
    /** Rules applied to the responses sent by a stub. */
    STATIC_VAPP_OUT;

    @Override
    public boolean isEqualOrSupertype(RuleMatchingContext context) {
        return this == context;
    }

    @Override
    public Set<RuleMatchingContext> asSet() {
        return asSet(this);
    }

    /**
     * @return a modifiable set holding only the given context.
     */
    public static Set<RuleMatchingContext> asSet(RuleMatchingContext context) {
        Set<RuleMatchingContext> set = new HashSet<RuleMatchingContext>();
        set.add(context);
        return set;
    }
}
