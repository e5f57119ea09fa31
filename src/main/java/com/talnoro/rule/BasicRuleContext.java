/*
 * Base rule context that holds a path and a rule fixed at construction, and takes its target
 * namespace from the shared rule cache.
 */
package com.talnoro.rule;

public abstract class BasicRuleContext implements RuleContext {
    private final Path rule_path;
    private final Rule m_rule;
    /**
     * The rule-value-provider, usually a RuleCache.
     */
    private final RuleCache rval;
    
    BasicRuleContext(RuleCache rval, Path path, Rule rule) {
        this.rval = rval;
        this.rule_path = path;
        this.m_rule = rule;
    }
    
    @Override
    public Path getPath() {
        return rule_path;
    }
    
    @Override
    public Rule getRule() {
        return m_rule;
    }

    @Override
    public String getTargetNamespace() {
        // Read through on every call, so it follows any change to the cache's namespace.
        return rval.getTargetNamespace();
    }
}
