package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;

/**
 * Provides CollapseSettings used when going into a child
 * MessageFieldNode.
 *
 */
public interface CollapseSettingsFactory {
    
    /**
     * Creates collapse settings that should be used when recursing into
     * a child message field node.
     * 
     * @param child The message field node being recursed into
     * 
     * @return The collapse settings to use
     */
    CollapseSettings createForChild(MessageFieldNode child);

}
