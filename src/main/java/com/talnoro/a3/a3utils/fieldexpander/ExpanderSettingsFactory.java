/*
 * Gives the settings to use when expanding a given child node.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;

public interface ExpanderSettingsFactory {

    ExpanderSettings createForChild(MessageFieldNode newNode);

}
