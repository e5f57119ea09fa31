/*
 * Expander settings that stay the same at every depth.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;

public class FixedExpanderSettings extends ExpanderSettings {


    public FixedExpanderSettings(boolean processNodes, boolean getValue, boolean processNestedExpansions, boolean escapeNestedXMLContent, boolean setValue, IXSIInclusion inclusion) {
        super(processNodes, getValue, processNestedExpansions, escapeNestedXMLContent, setValue, inclusion);
    }

    @Override
    public ExpanderSettings createForChild(MessageFieldNode newNode) {
        // Returning the same object means every child shares these flags and any node processor
        // session set on it, whatever node is passed.
        return this;
    }


}
