/*
 * Passes every settings query and both apply calls through to the delegate(), which subclasses
 * supply. None of the forwarding methods is final, so a subclass can override single settings and
 * leave the rest to the delegate.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

/**
 *
 * Forwards all invocations to a delegate.
 */
public abstract class ForwardingMessageFieldNodeSettings implements MessageFieldNodeSettings {

    /**
     * Called on every method, so the delegate can change between calls and the results follow it.
     */
    protected abstract MessageFieldNodeSettings delegate();

    @Override
    public boolean isAnyOrder() {
        return delegate().isAnyOrder();
    }

    @Override
    public boolean isIgnoreAdditional() {
        return delegate().isIgnoreAdditional();
    }

    @Override
    public boolean isIgnoreMissing() {
        return delegate().isIgnoreMissing();
    }

    @Override
    public boolean isEnableTimeBasedValidation() {
        return delegate().isEnableTimeBasedValidation();
    }

    /**
     * Both apply hooks only forward, so the delegate alone decides what happens initially and
     * finally to the node.
     */
    @Override
    public void applySettingsInitially(MessageFieldNode descriptor) {
        delegate().applySettingsInitially(descriptor);
    }

    @Override
    public void applySettingsFinally(MessageFieldNode descriptor) {
        delegate().applySettingsFinally(descriptor);
    }

    @Override
    public boolean isIncludeOptionalFields() {
        return delegate().isIncludeOptionalFields();
    }

    @Override
    public boolean isIncludeTextNodes() {
        return delegate().isIncludeTextNodes();
    }

    @Override
    public int getOverridingOccurences(MessageFieldNode parentNode, AssocDef assoc) {
        return delegate().getOverridingOccurences(parentNode, assoc);
    }

    @Override
    public Object getOverridingExpression(MessageFieldNode node) {
        return delegate().getOverridingExpression(node);
    }

    @Override
    public boolean isAlsoSetValue() {
        return delegate().isAlsoSetValue();
    }

    @Override
    public int getMaxDepth() {
        return delegate().getMaxDepth();
    }

    @Override
    public int getMaxOptionalFields() {
        return delegate().getMaxOptionalFields();
    }

    @Override
    public boolean showOptionalFieldLimitWarning() {
        return delegate().showOptionalFieldLimitWarning();
    }
}
