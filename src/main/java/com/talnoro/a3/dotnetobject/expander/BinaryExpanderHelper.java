/*
 * Turns a field holding a hex string of a .NET binary-serialised object into a message tree, and
 * turns the tree back into a value. Both directions pass through an intermediate XML text that the
 * native bridge converts to and from binary. Deserialising decodes the hex to bytes, asks the
 * bridge for the intermediate text and builds nodes with IntermediateToNode. Serialising walks the
 * tree with NodeToIntermediate and asks the bridge for the binary value.
 */
package com.talnoro.a3.dotnetobject.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.dotnetobject.DotNetObjectContentRecognition;
import com.talnoro.a3.dotnetobject.DotNetSchemaUtils;
import com.talnoro.a3.dotnetobject.GHDotNetUtils;
import com.talnoro.a3.dotnetobject.NativeBridgeException;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import java.io.IOException;

import nu.xom.ParsingException;
import nu.xom.ValidityException;

final class BinaryExpanderHelper implements DotNetObjectFieldExpander.ExpanderHelper {
	/**
	 * The helper keeps no state, so every expander uses this one shared instance.
	 */
	private static final DotNetObjectFieldExpander.ExpanderHelper s_instance = new BinaryExpanderHelper();
	
	private BinaryExpanderHelper() {}
	
	public static DotNetObjectFieldExpander.ExpanderHelper getInstance() {
		return s_instance;
	}
	
	@Override
	public boolean canExpand( MessageFieldNode node )
	{
		return DotNetObjectContentRecognition.isBinarySerialisedForm(node.getExpression() );
	}

	@Override
	public boolean canCollapse( MessageFieldNode node ) 
	{
		// This is an identity comparison against the shared byte-array type instance. The expander
		// pins that core type when it expands the field, so only fields of that type can be
		// collapsed.
		if ( node.getCoreType() == NativeTypes.BYTE_ARRAY.getInstance() )
		{
			return true;
		}
		return false;
	}

	@Override
	public Object serialise( boolean getValue, MessageFieldNode root ) throws ValidityException, ParsingException, IOException, NativeBridgeException 
	{
		// Assembly paths are computed on every call and passed to the bridge together with the
		// intermediate text.
		String assemblyPaths = DotNetSchemaUtils.buildAssemblyPaths();
		String intermediate = NodeToIntermediate.process(root, getValue);
		return GHDotNetUtils.getBridge().intermediateToBinary(assemblyPaths, intermediate);
	}

	@Override
	public MessageFieldNode deserialise( MessageFieldNode node, boolean setValue ) throws ValidityException, ParsingException, IOException, NativeBridgeException  
	{		
		String assemblyPaths = DotNetSchemaUtils.buildAssemblyPaths();
		// The node's expression must be a hex string. The bytes it decodes to are exactly what the
		// bridge deserialises.
		byte [] binaryObject = GeneralUtils.convertHexStringToBytes( node.getExpression() );
		String intermediate = GHDotNetUtils.getBridge().binaryToIntermediate(assemblyPaths, binaryObject);
		return IntermediateToNode.process(node, intermediate, setValue);
	}

}
