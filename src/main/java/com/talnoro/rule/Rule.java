/*
 * Holds one rule's field actions, filter actions, enabled flag, comment and the set of matching
 * contexts where it applies, and converts them to and from a Config tree. saveState and
 * restoreState must use the same element and attribute names, since restore finds each part by the
 * strings save writes. A rule starts in the default contexts unless it is given others.
 */
package com.talnoro.rule;

import com.talnoro.config.Config;
import com.talnoro.config.XMLObject;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.utils.GeneralUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Linkage of a schema element with some field actions.
 */
public class Rule implements XMLObject {
    private static final String DISABLED = "disabled";
    private static final String RULE_COMMENT = "comment";
    public static final String ELEMENT_NAME = "rule";
    private static final String CONTEXTS = "contexts";
    private static final String CONTEXT = "context";

    /**
     * Orders by the enabled flag using Boolean ordering, so disabled rules (false) sort before
     * enabled ones (true), and rules with the same flag compare equal.
     */
    public static final Comparator<Rule> COMPARATOR_ENABLED = new Comparator<Rule>() {
        @Override
        public int compare(Rule o1, Rule o2) {
            return Boolean.valueOf(o1.isEnabled()).compareTo(o2.isEnabled());
        }
    };

    private Collection<FieldAction> actions = new FieldActionGroup();
    private boolean enabled = true;
	private String m_comment;
    private Collection<FieldAction> filters = new FieldActionGroup();

    /**
     * Where the rule is applicable.
     */
    private final Set<RuleMatchingContext> m_contexts = new HashSet<RuleMatchingContext>();

    public Rule() {
        setContexts(RuleMatchingContexts.DEFAULT.asSet());
    }

    public Rule(Set<? extends RuleMatchingContext> contexts) {
        setContexts(contexts);
    }

    /**
     * Explicitly set where the rule applies.
     */
    public void setContexts(Set<? extends RuleMatchingContext> contexts) {
        // Clearing first makes this a replacement rather than a merge, and the argument's elements
        // are copied, so later changes to the caller's set do not reach this rule.
        m_contexts.clear();
        m_contexts.addAll(contexts);
    }

    /**
     * @return the set of contexts where this rule can be applied.
     */
    public Set<RuleMatchingContext> getContexts() {
        // Returns the internal set itself, so a caller adding or removing entries changes where
        // this rule applies.
        return m_contexts;
    }
    /**
     * Fetch the collection of field actions for this Rule.
     * @return an unmodifiable collection of Field Actions.
     */
    public Collection<FieldAction> getFieldActionGroup() {
        return GeneralUtils.unmodifiable(actions);
    }

    /**
     * Fetch the collection of filter actions for this Rule.
     * @return an unmodifiable collection of Filter Actions.
     */
    public Collection<FieldAction> getFilterActionGroup() {
        return GeneralUtils.unmodifiable(filters);
    }

    /**
     * Reports whether the Rule is enabled or disabled. Disabled rules are ignored
     * as if they did not exist.
     * @return whether the Rule is enabled or disabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     *
     * @param enabled what to set the enabled state to.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setFieldActionGroup(Collection<FieldAction> fieldActionGroup) {
        actions = fieldActionGroup;
    }

    public void setFilterActionGroup(Collection<FieldAction> fieldActionGroup) {
        filters = fieldActionGroup;
    }
    @Override
    public Config saveState(Config factory) {
        Config rule = factory.createNew(ELEMENT_NAME);

        // The attribute is written only for disabled rules, and restoreState treats its presence
        // as disabled, so enabled rules omit it.
        if (!enabled) {
            rule.set(DISABLED, DISABLED);
        }

        rule.set(RULE_COMMENT, getComment());

        Config action = factory.createNew();
        // This name must match the child name restoreState looks up, or the actions are not found
        // on reload.
        FieldActionGroup.saveState(actions, action, "fieldActionGroup");
        rule.addChild(action);

        Config filter = factory.createNew();
        FieldActionGroup.saveState(filters, filter, "filterActionGroup");
        rule.addChild(filter);

        Config appliesTo = rule.createNew(CONTEXTS);

        // Each context is stored as its enum constant name, so getRuleMatchingContext can map the
        // text back to a constant.
        for (RuleMatchingContext klass: m_contexts) {
            Config c = appliesTo.createNew(CONTEXT);
            c.setTextValue(klass.name());
            appliesTo.addChild(c);
        }
        rule.addChild(appliesTo);

        return rule;
    }

    @Override
    public void restoreState(Config config) {
        Config rule = config.getChild(ELEMENT_NAME);

        if (rule != null) {
            enabled = rule.getString(DISABLED) == null;
            FieldActionGroup.restoreState(actions, rule.getChild("fieldActionGroup"));
            FieldActionGroup.restoreState(filters, rule.getChild("filterActionGroup"));
            setComment(rule.getString(RULE_COMMENT));

            // Entries that match neither enum are logged and skipped rather than failing the whole
            // restore. If none survive, the contexts held before this call stay, for example the
            // defaults from the no-argument constructor.
            Config appliesTo = rule.getChild(CONTEXTS);
            if (appliesTo != null) {
                Iterator<Config> it = appliesTo.getChildrenCalled(CONTEXT).iterator();
                Set<RuleMatchingContext> contexts = new HashSet<RuleMatchingContext>();
                while (it.hasNext()) {
                    Config c = it.next();
                    try {
                        contexts.add(getRuleMatchingContext(c));
                    } catch (IllegalStateException e) {
                        LoggerFactory.getLogger(Rule.class.getName()).log(Level.ERROR, e,
                                "Failed to restore " + c.getTextValue() + " rule context");
                    }
                }
                if (!contexts.isEmpty()) {
                    setContexts(contexts);
                }
            }
        } else {
            // With no rule element the rule is treated as empty: it is disabled and both action
            // collections are cleared, while its comment and contexts are left as they were.
            enabled = false;
            actions.clear();
            filters.clear();
        }
    }

    private RuleMatchingContext getRuleMatchingContext(Config contextConfig) {
        // Data-mask contexts are tried before the general ones, so text naming a constant in both
        // resolves to the data-mask one. A null result is taken as no match in that enum, and
        // failing both throws IllegalStateException, which restoreState catches for each entry.
        RuleMatchingContext context = contextConfig.getEnumForTextValue(DataMaskRuleMatchingContexts.class, null);
        if (context != null) {
            return context;
        }

        context = contextConfig.getEnumForTextValue(RuleMatchingContexts.class, null);
        if (context != null) {
            return context;
        }
        throw new IllegalStateException();
    }

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.m_comment = comment;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return m_comment;
	}
}
