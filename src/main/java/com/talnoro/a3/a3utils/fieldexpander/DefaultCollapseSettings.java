/*
 * Collapse settings whose child settings keep the getValue and processNodes flags. They also force
 * nested expansions on and setValue off.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;

/**
 * Default expander settings
 */
public class DefaultCollapseSettings extends CollapseSettings {

    protected static final boolean PROCESS_NESTED_EXPANSION = true;
    protected static final boolean SET_VALUE = false;

    public DefaultCollapseSettings(final boolean getValue, final boolean processNodes, final boolean processNestedExpansions, final boolean setValue) {
        // The parameters are reordered here: the superclass takes processNodes first and getValue
        // second.
        super(processNodes, getValue, processNestedExpansions, setValue);
    }

    public DefaultCollapseSettings(final boolean getValue) {
        // Only getValue is chosen by the caller; the other three flags start false.
        this(getValue, false, false, false);
    }

    @Override
    public CollapseSettings createForChild(MessageFieldNode node) {
        // For example, settings built with (true) give a child with getValue=true,
        // processNodes=false, processNestedExpansions=true and setValue=false.
        return new DefaultCollapseSettings(isGetValue(), isProcessNodes(), PROCESS_NESTED_EXPANSION, SET_VALUE);
    }
}
