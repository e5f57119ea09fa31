package com.talnoro.rule;

import java.util.Set;

/**
 * The data masking rule contexts. A data mask is stored either for one schema or globally; both
 * belong to DATA_MASKING, through which all data masks are found and removed.
 */
public enum DataMaskRuleMatchingContexts implements RuleMatchingContext {
    /** Every data mask, whether schema specific or global. */
    DATA_MASKING(null),
    /** A data mask that applies wherever the field is found. */
    GLOBAL_DATA_MASK(DATA_MASKING),
    /** A data mask that applies only within its schema. */
    SCHEMA_DATA_MASK(DATA_MASKING);

    private final DataMaskRuleMatchingContexts m_supertype;

    DataMaskRuleMatchingContexts(DataMaskRuleMatchingContexts supertype) {
        m_supertype = supertype;
    }

    @Override
    public boolean isEqualOrSupertype(RuleMatchingContext context) {
        return this == context || (m_supertype != null && m_supertype == context);
    }

    @Override
    public Set<RuleMatchingContext> asSet() {
        return RuleMatchingContexts.asSet(this);
    }
}
