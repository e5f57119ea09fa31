package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;

/**
 * A {@link CollapseSettings} that does not permit any modification per child.
 *
 */
public class FixedCollapseSettings extends CollapseSettings {

    /**
     * Wrap the {@link CollapseSettings} constructor
     */
    public FixedCollapseSettings(boolean processNodes, boolean getValue, boolean processNestedExpansions,
            boolean setValue) {

        super(processNodes, getValue, processNestedExpansions, setValue);
    }

    /**
     * Returns itself as the child is the same.
     * @see CollapseSettingsFactory#createForChild(MessageFieldNode)
     */
    @Override
    public CollapseSettings createForChild(MessageFieldNode field) {
        // The same instance is shared down the whole tree, so every descendant collapses with
        // identical flags.
        return this;
    }

}
