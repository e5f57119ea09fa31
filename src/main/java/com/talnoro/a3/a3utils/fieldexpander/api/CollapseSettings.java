/*
 * Configuration and per-run state for collapsing expanded fields. Four flags are fixed at
 * construction, while the inclusion, header and node-processor session are set afterwards, mostly
 * through chainable setters. The same object also acts as the factory for child settings and as
 * the node-modification listener and store. One instance therefore collects child-removal events
 * during a collapse and answers hadChildElements queries from them.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MFNModificationListener;
import com.talnoro.a3.a3utils.MFNModificationStore;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.CollapseSettingsFactory;
import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public abstract class CollapseSettings
implements CollapseSettingsFactory, MFNModificationListener, MFNModificationStore
{
	private final boolean processNodes;
	private final boolean getValue;
	private final boolean setValue;
	private IXSIInclusion inclusion;
	private final boolean processNestedExpansions;
	private NodeProcessorSession nodeProcessorSession;
	private MessageFieldNode header;
	/**
	 * Identity-based set: nodes are tracked by reference, so the nodes' own equals and hashCode
	 * play no part, and two distinct but equal nodes are recorded separately.
	 */
	private final Set<MessageFieldNode> hadChildrenInSource = Collections.newSetFromMap( new IdentityHashMap<MessageFieldNode, Boolean>( ) );
	private boolean usePreProcessorExpressions = false;
	
	public CollapseSettings( boolean processNodes, boolean getValue, boolean processNestedExpansions, boolean setValue )
	{
		this.processNodes = processNodes;
		this.getValue = getValue;
		this.processNestedExpansions = processNestedExpansions;
		this.setValue = setValue;
	}
	
	/**
	 * Chainable and one-way; nothing here switches pre-processor expressions off again once
	 * enabled.
	 */
	public CollapseSettings usePreProcessorExpressions()
	{
		this.usePreProcessorExpressions = true;
		return this;
	}
	
	public boolean isUsePreProcesorExpressions()
	{
		return usePreProcessorExpressions;
	}

	public boolean isProcessNodes( )
	{
		return processNodes;
	}

	public final boolean isGetValue( )
	{
		return getValue;
	}

	public boolean isProcessNestedExpansions( )
	{
		return processNestedExpansions;
	}

	public boolean isSetValue( )
	{
		return setValue;
	}

	public CollapseSettings inclusion( IXSIInclusion inclusion )
	{
		this.inclusion = inclusion;
		return this;
	}

	public IXSIInclusion getInclusion( )
	{
		return inclusion;
	}

	public NodeProcessorSession getNodeProcessorSession( )
	{
		return nodeProcessorSession;
	}

	/**
	 * @param nodeProcessingSession The {@link NodeProcessorSession} to use. Will be kept for future usage.
	 */
	public void setNodeProcessorSession( NodeProcessorSession nodeProcessingSession )
	{
		nodeProcessorSession = nodeProcessingSession;
	}

	/**
	 * Derive variant settings
	 * @param child
	 * @return the settings for the child
	 */
	@Override
	public abstract CollapseSettings createForChild( MessageFieldNode child );

	public MessageFieldNode getHeader( )
	{
		return header;
	}

	/**
	 * @param header The header to use.
	 */
	public CollapseSettings header( MessageFieldNode header )
	{
		this.header = header;
		return this;
	}

	/**
	 * Records the parent whenever all its children are removed, so hadChildElements can later
	 * report that the node had children even though it is now empty.
	 */
	@Override
	public void allChildrenRemoved( MessageFieldNode parent )
	{
		hadChildrenInSource.add( parent );
	}

	/**
	 * True only for nodes passed to allChildrenRemoved on this same instance; a settings object
	 * made by createForChild keeps its own separate set.
	 */
	@Override
	public boolean hadChildElements( MessageFieldNode elementNode )
	{
		return hadChildrenInSource.contains( elementNode );
	}
	
	/**
	 * Allows every expander and node by default. When an override returns false,
	 * AbstractFieldExpander.collapseField returns false without calling collapse.
	 */
	public boolean canCollapse(IFieldExpander expander, MessageFieldNode messageFieldNode)
	{
		return true;
	}
}
