/*
 * Combines several match strategies behind one MatchStrategy, so callers can store, look up, prune
 * and persist rules without knowing which strategy holds them. Almost every call is forwarded to
 * each strategy in turn. A null strategy collection turns writes into no-ops, lookups into null
 * and checks into false. The cache also carries a target namespace and a version, written as
 * attributes of its element, plus two transient timestamps that are kept in memory only and never
 * saved.
 */
package com.talnoro.rule;

import com.talnoro.config.Config;
import com.talnoro.rule.throwable.UnsupportedVersionException;
import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.HashSet;

/**
 * Contains all the rules that could be matched to a message.
 */
public class RuleCache implements MatchStrategy {
    private static final String ATTRIBUTE_TARGET_NAMESPACE = "target_namespace";
    private static final String ATTRIBUTE_VERSION = "version";
    private static final String ELEMENT_NAME = "rule_cache";
    private static final String VERSION = "1.0";
    private final Collection<? extends MatchStrategy> strategies;

    /**
     * A missing cache yields null rather than an exception, the same result as a cache with no
     * strategies.
     */
    public static Collection<Rule> getRules(RuleCache cache, QNode qnode) {
        if (cache != null) {
            return cache.getRules(qnode);
        } else {
            return null;
        }
    }

    private String targetNamespace = null;

    /**
     * When this cache was last checked.
     */
    private transient long whenLastChecked;

    /**
     * When this cache was last modified.
     */
    private transient long whenLastModified;

    RuleCache(Collection<? extends MatchStrategy> strategies) {
        this.strategies = strategies;
    }

    @Override
    public void deleteWhere(Predicate<RuleMatchingContext> predicate) {
        if (strategies == null) {
            return;
        }
        for (MatchStrategy strategy: strategies) {
            strategy.deleteWhere(predicate);
        }
    }

    @Override
    public void deleteOrphans(Iterable<QNode> schema) {
        if (strategies == null) {
            return;
        }
        for (MatchStrategy strategy: strategies) {
            strategy.deleteOrphans(schema);
        }
    }

    @Override
    public Config saveState(Config factory) {
        Config cache = factory.createNew(ELEMENT_NAME);

        cache.set(ATTRIBUTE_TARGET_NAMESPACE, targetNamespace);
        cache.set(ATTRIBUTE_VERSION, VERSION);

        // Each strategy's saved state becomes a child of the cache element, in the collection's
        // iteration order.
        if (strategies != null) {
            for (MatchStrategy strategy: strategies) {
                cache.addChild(strategy.saveState(factory));
            }
        }

        return cache;
    }

    public long getLastChecked() {
        return whenLastChecked;
    }

    public long getLastModified() {
        return whenLastModified;
    }

    @Override
    public Collection<Rule> getRules(QNode node) {
        if (strategies != null) {
            // Results are merged into a HashSet, and Rule does not override equality, so the same
            // Rule instance returned by two strategies appears once. A strategy returning null
            // adds nothing.
            Collection<Rule> rules = new HashSet<Rule>();
            for (MatchStrategy strategy: strategies) {
                Collection<Rule> strategyRules = strategy.getRules(node);

                if (strategyRules != null) {
                    rules.addAll(strategyRules);
                }
            }
            return rules;
        } else {
            return null;
        }
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    @Override
    public boolean hasOrphanRules(Iterable<QNode> schema) {
        if (strategies != null) {
            for (MatchStrategy strategy: strategies) {
                // Stops at the first strategy that reports true.
                if (strategy.hasOrphanRules(schema)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasRules() {
        if (strategies != null) {
            for (MatchStrategy strategy: strategies) {
                if (strategy.hasRules()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void restoreState(Config config) {
        // Config for any other element is ignored, leaving the cache unchanged.
        if (!ELEMENT_NAME.equals(config.getName())) {
            return;
        }

        targetNamespace = config.getString(ATTRIBUTE_TARGET_NAMESPACE);

        // Only the version value 1.0 is accepted, and any other value throws before any strategy
        // is restored. By that point the namespace has already been assigned.
        if (!VERSION.equals(config.getString(ATTRIBUTE_VERSION))) {
            throw new UnsupportedVersionException("Rule cache", VERSION, config.getString(ATTRIBUTE_VERSION));
        }

        if (strategies != null) {
            for (MatchStrategy strategy: strategies) {
                // Each strategy is handed the whole cache element, not one of its children.
                strategy.restoreState(config);
            }
        }
    }

    public void setLastChecked(long lastChecked) {
        whenLastChecked = lastChecked;
    }

    public void setLastModified(long lastModified) {
        whenLastModified = lastModified;
    }

    public void setRule(Path path, Collection<Rule> rules) {
        // Each rule is registered under its own current contexts.
        for (Rule rule: rules) {
            setRule(path, rule, rule.getContexts());
        }
    }

    @Override
    public void setRule(Path path, Rule rule, Collection<RuleMatchingContext> ctxs) {
        if (strategies == null) {
            return;
        }
        for (MatchStrategy strategy: strategies) {
            // Only strategies that the path accepts receive the rule, whereas the QNode overload
            // below sends it to every strategy.
            if (path.isMatchStrategy(strategy)) {
                strategy.setRule(path, rule, ctxs);
            }
        }
    }

    @Override
    public void setRule(QNode node, Rule rule, Collection<RuleMatchingContext> ctxs) {
        if (strategies == null) {
            return;
        }
        for (MatchStrategy strategy: strategies) {
            strategy.setRule(node, rule, ctxs);
        }
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }
}
