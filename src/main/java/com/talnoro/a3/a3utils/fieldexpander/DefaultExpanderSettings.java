/*
 * Expander settings whose children keep the parent's processNodes and getValue flags. The children
 * always process nested expansions, escape nested XML content, leave values unset and carry no XSI
 * inclusion.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;

public class DefaultExpanderSettings extends ExpanderSettings {

    private static final boolean PROCESS_NESTED_EXPANSION = true;
    private static final boolean ESCAPE_NESTED_XML_CONSTANT = true;
    private static final boolean SET_VALUE = false;
    private static final IXSIInclusion XSI_INCLUSION = null;

    public DefaultExpanderSettings(boolean processNodes, boolean getValue, boolean processNestedExpansions, boolean escapeNestedXMLContent, boolean setValue, IXSIInclusion inclusion) {
        super(processNodes, getValue, processNestedExpansions, escapeNestedXMLContent, setValue, inclusion);
    }

    @Override
    public ExpanderSettings createForChild(MessageFieldNode newNode) {
        // The node argument is not used. A new object is built for each child, so its node
        // processor session starts out null.
        return new DefaultExpanderSettings(isProcessNodes(), isGetValue(), PROCESS_NESTED_EXPANSION, ESCAPE_NESTED_XML_CONSTANT, SET_VALUE, XSI_INCLUSION);
    }


}
