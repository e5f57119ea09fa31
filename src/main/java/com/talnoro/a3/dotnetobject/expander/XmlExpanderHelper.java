package com.talnoro.a3.dotnetobject.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.dotnetobject.DotNetObjectContentRecognition;
import com.talnoro.a3.dotnetobject.DotNetSchemaUtils;
import com.talnoro.a3.dotnetobject.GHDotNetUtils;
import com.talnoro.a3.dotnetobject.NativeBridgeException;
import com.talnoro.schema.Root;
import com.talnoro.type.Type;
import com.talnoro.type.spi.StringType;

import java.io.IOException;

import nu.xom.ParsingException;
import nu.xom.ValidityException;

/**
 * An <code>ExpanderHelper</code> implementation for handling the .NET object XML format<br/>
 * 
 * This class uses the native bridge to enable the deserialization and
 * serialization of the XML.
 */
final class XmlExpanderHelper implements DotNetObjectFieldExpander.ExpanderHelper {
	
	/**
	 * Stateless, so a single shared instance serves all callers.
	 */
	private static final DotNetObjectFieldExpander.ExpanderHelper s_instance = new XmlExpanderHelper();

	private XmlExpanderHelper() {}
	
	public static DotNetObjectFieldExpander.ExpanderHelper getInstance() {
		return s_instance;
	}
	
	/**
	 * True if the node currently has a string type
	 */
	@Override
	public boolean canCollapse(MessageFieldNode node) {
		//Can collapse to a XML string if is currently StringType
		Type coreType = node.getCoreType();
		// Only a node whose core type is a string can hold the XML text produced on collapse.
		if (coreType != null && coreType.getImplementation() instanceof StringType) {
			return true;
		} 
		
		return false;
	}

	/**
	 * Can expand if detects the XML serialized form
	 */
	@Override
	public boolean canExpand(MessageFieldNode node) {
		return DotNetObjectContentRecognition.isXmlSerialisedForm(node.getExpression());		
	}

	@Override
	public MessageFieldNode deserialise(MessageFieldNode node, boolean setValue) throws ParsingException, IOException, NativeBridgeException {
		// Deserialization goes XML to intermediate text through the native bridge, then
		// intermediate text to nodes.
		String assemblyPaths = DotNetSchemaUtils.buildAssemblyPaths();
		String typeFullName = X_getTypeFullName(node);
		String xmlObject = node.getExpression(); 

		String intermediate = GHDotNetUtils.getBridge().xmlToIntermediate(assemblyPaths, typeFullName, xmlObject);	
		
		return IntermediateToNode.process(node, intermediate, setValue);
	}
	
	@Override
	public Object serialise(boolean getValue, MessageFieldNode root) throws ValidityException, ParsingException, IOException, NativeBridgeException {
		String assemblyPaths = DotNetSchemaUtils.buildAssemblyPaths();
		// Serialization runs the same path in reverse: nodes to intermediate XML, then the bridge
		// produces the final .NET XML.
		String intermediate = NodeToIntermediate.process(root, getValue);
		
		return GHDotNetUtils.getBridge().intermediateToXml(assemblyPaths, intermediate);
	}

	/**
	 * Resolves the type from the root element name of the XML; returns null when the name or its
	 * schema root cannot be found, and the bridge is then called with a null type.
	 */
	private String X_getTypeFullName(MessageFieldNode node) {
		
		String className = DotNetSchemaUtils.getRootElementName(node.getExpression());
		if (className != null) {
			Root r = DotNetSchemaUtils.getRoot(className);
			if (r != null) {
				return r.getID();
			}
		}
		return null;
	}
}
