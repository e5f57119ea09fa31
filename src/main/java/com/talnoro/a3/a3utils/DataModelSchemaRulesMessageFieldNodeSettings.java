/*
 * Wraps another node-settings object, and after the delegate's final step, looks up the node's
 * schema rule. Publisher nodes use the static out context and others the in context. When a rule
 * is found, the node's field and filter actions are replaced with clones of the rule's, and action
 * defaults are then restored.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

/**
 * {@link MessageFieldNodeSettings} implementation that applies the field actions
 * from any rule associated with the node on its schema using the {@link RuleCacheRegistry}
 */
public class DataModelSchemaRulesMessageFieldNodeSettings extends ForwardingMessageFieldNodeSettings {
    private final MessageFieldNodeSettings delegate;

    public DataModelSchemaRulesMessageFieldNodeSettings(MessageFieldNodeSettings delegate) {
        this.delegate = delegate;
    }

    @Override
    protected MessageFieldNodeSettings delegate() {
        return delegate;
    }

    @Override
    public void applySettingsFinally(MessageFieldNode node) {
        // The delegate runs first, so a found rule's actions replace whatever it set.
        super.applySettingsFinally(node);

        Rule rule = RuleCacheRegistry.getInstance().getRuleOnSchema(
                node,
                node.isPublisher() ? RuleMatchingContexts.STATIC_VAPP_OUT  : RuleMatchingContexts.STATIC_VAPP_IN
        );

        // With no rule, the node keeps the actions the delegate left.
        if ( rule != null ) {
            boolean ruleLookupEnabled = node.isRuleLookupEnabled();
            // Rule lookup is turned off while the actions are replaced, and the finally block
            // restores the earlier setting even if cloning or applying defaults throws.
            node.setRuleLookupEnabled(false);
            try {
                FieldActionGroup.replaceWithClones(rule.getFieldActionGroup(), node.getFieldActionGroup());
                FieldActionGroup.replaceWithClones(rule.getFilterActionGroup(), node.getFilterActionGroup());
                MessageFieldNodes.ensureActionDefaults(node);
            } finally {
                node.setRuleLookupEnabled(ruleLookupEnabled);
            }
        }
    }
}
