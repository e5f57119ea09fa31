/*
 * Expands a field holding a serialised .NET object into a child message tree, and collapses that
 * tree back into a value. Both operations first run the bridge prerequisite check. Each then picks
 * a helper according to whether the root node is binary-compatible or XML-compatible, trying
 * binary first. When the chosen helper does not recognise the field's content, expansion adds a
 * child built from the schema's nearest root instead of decoding anything. Collapse reads only the
 * first child, which is the single tree that expansion attaches.
 */
package com.talnoro.a3.dotnetobject.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractNonCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.dotnetobject.DotNetSchemaUtils;
import com.talnoro.a3.dotnetobject.GHDotNetUtils;
import com.talnoro.a3.dotnetobject.NativeBridgeException;
import com.talnoro.schema.Schema;
import com.talnoro.type.Type;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;

import nu.xom.ParsingException;
import nu.xom.ValidityException;

class DotNetObjectFieldExpander extends AbstractNonCollapsibleFieldExpander
{

	public DotNetObjectFieldExpander(final FieldExpanderProperties a_properties)
    {
        super(a_properties);
    }
	
	@Override
	protected void doExpandField( final MessageFieldNode a_rootNode, final ExpandSettings a_context ) throws Exception 
	{
		// A prerequisite failure here propagates out of expansion as an exception. In collapse the
		// same failure is only logged and returns a failed result.
		GHDotNetUtils.prerequisiteCheck();
		ExpanderHelper eh = selectHelper( a_rootNode );
		// If neither a binary nor an XML helper fits the node, expansion aborts with an exception.
		if ( eh == null )
		{
			throw new Exception();
		}
		if ( eh.canExpand( a_rootNode ) == false )
		{
			Schema schema = getProperties().getSchema();

			addChild( a_rootNode, schema, Schema.getNearestRoot(schema,getProperties().getRoot()), a_context.getMessageFieldNodeSettings(), a_context.getContextInfo() );
			return;
		}

		// The set-value flag decides whether leaves get a value as well as an expression. A null
		// result means the intermediate text did not have exactly one top-level node.
		MessageFieldNode expandedRoot = eh.deserialise( a_rootNode, a_context.isSetValue() );
		if ( expandedRoot == null )
		{
			throw new Exception();
		}
		// Fix the core type of the field root node so that 
		// it is not overwritten by the type of the value stored.
		Type coreType = a_rootNode.getType();
		a_rootNode.setCoreType(coreType);
		a_rootNode.addChild(expandedRoot);
		// The decoded tree's schema name is adopted only when no schema source is configured.
		// IntermediateToNode derives that name from the object's assembly path.
		if(getProperties().getSchemaSource()==null){
			getProperties().setSchemaName(expandedRoot.getSchemaName());
		}
	}
	
	@Override
	protected AbstractFieldExpander.Result collapse( MessageFieldNode a_rootNode, CollapseSettings a_context ) throws Exception 
	{
		try
		{
			GHDotNetUtils.prerequisiteCheck();
		}
		catch (final NativeBridgeException ex)
		{
			LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, ex, "Failed to serialise an instance of the schema's class");
			return fail();
		}

		ExpanderHelper eh = selectHelper( a_rootNode );
		// For the binary helper, the node must still carry the byte-array core type that expansion
		// pinned.
		if ( eh != null && eh.canCollapse( a_rootNode ) )
		{
			// in dotnet object field expander there is only one child
			MessageFieldNode root = a_rootNode.getChild( 0 );
			Object value = null;
			try 
			{
				value = eh.serialise( a_context.isGetValue(), root ); 
			}
			catch (final Throwable t)
			{
				LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, t, "Failed to serialise an instance of the schema's class");
			}
			if ( value == null )
			{
				return fail();
			}				
			return success( value );
		}		
		return fail();
	}
	
	private ExpanderHelper selectHelper( MessageFieldNode a_rootNode )
	{
		// Binary compatibility is checked first, so a node that is compatible with both forms
		// always uses the binary helper.
		if ( DotNetSchemaUtils.isBinaryObjectCompatible( a_rootNode ) )
		{
			return BinaryExpanderHelper.getInstance();
		}
		if ( DotNetSchemaUtils.isXmlObjectCompatible( a_rootNode ) )
		{
			return XmlExpanderHelper.getInstance();	
		}
		return null;
	}
	
	/**
	 * A strategy for one serialised form. canExpand tests the field's content, canCollapse tests
	 * the node, deserialise returns a new unattached tree root or null, and serialise returns the
	 * collapsed value.
	 */
	interface ExpanderHelper
	{
		public boolean canExpand( MessageFieldNode a_node );
		public boolean canCollapse( MessageFieldNode a_node );	
		public MessageFieldNode deserialise( MessageFieldNode a_node, boolean a_setValue ) throws ValidityException, ParsingException, IOException, NativeBridgeException;
		public Object serialise( boolean a_getValue, MessageFieldNode a_node ) throws ValidityException, ParsingException, IOException, NativeBridgeException;
	}

}
