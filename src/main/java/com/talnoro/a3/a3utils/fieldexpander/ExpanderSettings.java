/*
 * Holds an immutable set of flags that steer field expansion, plus one mutable node processor
 * session slot. Subclasses decide, through createForChild, which settings a child node is expanded
 * with. This lets the flags be kept, reset or shared as expansion moves down the node tree.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;

public abstract class ExpanderSettings implements ExpanderSettingsFactory {
    private final boolean processNodes;
    private final boolean getValue;
    private final boolean escapeNestedXMLContent;
    private final boolean setValue;
    private final IXSIInclusion inclusion;
	private final boolean processNestedExpansions;
	/**
	 * The only field that is neither final nor set by the constructor. It stays null until
	 * setNodeProcessorSession is called. A child from createForChild gets it only if the subclass
	 * returns this same object.
	 */
	private NodeProcessorSession nodeProcessorSession;

    public ExpanderSettings(boolean processNodes, boolean getValue, boolean processNestedExpansions, boolean escapeNestedXMLContent, boolean setValue, IXSIInclusion inclusion) {
        this.processNodes = processNodes;
        this.getValue = getValue;
        this.processNestedExpansions = processNestedExpansions;
        this.escapeNestedXMLContent = escapeNestedXMLContent;
        this.setValue = setValue;
        this.inclusion = inclusion;
    }

    public boolean isProcessNodes() {
        return processNodes;
    }

    public boolean isGetValue() {
        return getValue;
    }

    public boolean isProcessNestedExpansions() {
        return processNestedExpansions;
    }

    public boolean isEscapeNestedXMLContent() {
        return escapeNestedXMLContent;
    }

    public boolean isSetValue() {
        return setValue;
    }

    public IXSIInclusion getInclusion() {
        return inclusion;
    }

	public NodeProcessorSession getNodeProcessorSession() {
		return nodeProcessorSession;
	}

	public void setNodeProcessorSession(NodeProcessorSession nodeProcessorSession) {
		this.nodeProcessorSession = nodeProcessorSession;
	}

	@Override
	public abstract ExpanderSettings createForChild(MessageFieldNode newNode);


}
