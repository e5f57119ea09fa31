/*
 * A trie node: each Chain maps name tokens to child chains and maps each RuleMatchingContext at
 * its own level to the Rule stored for it. A token list is injected in reverse, so its last token
 * becomes the first key below the starting node. setRule keeps the map and the rules' own context
 * collections in step: a context that is overwritten or removed here is also taken out of the
 * displaced rule.
 */
package com.talnoro.rule.strategy;

import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleMatchingContext;
import com.talnoro.rule.RuleMatchingContexts;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Chain {

    private final Map<String, Chain> chains;
    private final Map<RuleMatchingContext, Rule> rules = new HashMap<RuleMatchingContext, Rule>();

    public Chain() {
        this(null, new HashMap<String, Chain>());
    }

    /**
     * The rule map starts empty, so setRule with a null rule has nothing to remove here. setRule
     * is final, so this constructor call cannot reach an override.
     */
    private Chain(final Rule rule, final Map<String, Chain> chains) {
        setRule(RuleMatchingContexts.DEFAULT.asSet(), rule);
        this.chains = chains;
    }

    public Chain getChain(final String name) {
        return chains.get(name);
    }

    public Collection<Chain> getChains() {
        return chains.values();
    }

    /**
     * Returns the map's live entry view, so injecting new children while iterating it would
     * disturb the iteration.
     */
    public Collection<Map.Entry<String, Chain>> getChildren() {
        return chains.entrySet();
    }

    public Collection<Rule> getRules() {
        return rules.values();
    }

    /**
     * Walks the tokens from last to first and creates any missing child. For example, [a, b, c]
     * yields the path c, then b, then a, and returns the a node.
     */
    public Chain inject(final List<String> forwardPathTokens) {
        Chain self = this;
        for (final String name : Lists.reverse(forwardPathTokens)) {
            self = self.inject(name);
        }
        return self;
    }

    public Chain inject(final String name) {
        Chain child = chains.get(name);
        if (child == null) {
            child = new Chain();
            chains.put(name, child);
        }
        return child;
    }

    private void pad(final int depth, final StringBuilder builder) {
        for (int i = 0; i < depth; i++) {
            builder.append(' ');
        }
    }

    /**
     * A null rule removes, for each given context, every entry whose key is equal to it or a
     * supertype of it. A non-null rule replaces only the entry for that exact context.
     */
    public final void setRule(final Collection<RuleMatchingContext> contexts, Rule rule) {
        for (final RuleMatchingContext ctx : contexts) {
            Rule existing = null;

            if (rule == null) {
                for (final Iterator<RuleMatchingContext> it = rules.keySet().iterator(); it.hasNext();) {
                    final RuleMatchingContext ruleContext = it.next();
                    if (ruleContext.isEqualOrSupertype(ctx)) {
                        existing = rules.get(ruleContext);
                        it.remove();
                    }
                }
            } else {
                existing = rules.put(ctx, rule);
            }

            // existing is the rule that was replaced, or the last one removed for this context.
            // Dropping ctx from it keeps its contexts in line with this map.
            if (existing != null) {
                existing.getContexts().remove(ctx);
            }
        }
    }

    @Override
    public String toString() {
        return toString(0, new StringBuilder()).toString();
    }

    /**
     * Prints the rules, then each child on its own line: keys are indented by depth + 2 and the
     * child's own nesting by depth + 3.
     */
    private StringBuilder toString(final int depth, final StringBuilder builder) {
        builder.append(String.format("{rule=%s,chains=", rules.values()));
        if (chains != null) {
            builder.append("{");
            for (final Map.Entry<String, Chain> entry : chains.entrySet()) {
                builder.append("\n");
                pad(depth + 2, builder);
                builder.append(entry.getKey());
                builder.append("=");
                entry.getValue().toString(depth + 3, builder);
            }
            if (chains.size() > 0) {
                builder.append("\n");
                pad(depth, builder);
            }
            builder.append("}");
        } else {
            builder.append("null");
        }
        builder.append("}");
        return builder;
    }

    /**
     * True whenever this node has children, whether or not it holds rules itself.
     */
    public boolean hasMoreLinks() {
        return !getChains().isEmpty();
    }

}
