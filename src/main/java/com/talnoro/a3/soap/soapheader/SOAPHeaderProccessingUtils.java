/*
 * Builds XML message nodes that stand for SOAP headers, and recognises which node processor
 * configurations handle SOAP. getNewHeaderNode changes the given node in place into an XML message
 * with a single child, maps it to the shared schema, then formats that child against a header root
 * when one is given. createFauxSOAPHeaderNode makes a separate XML message node bound to an
 * association definition. isSOAPNodeProcessor compares a configuration ID with three fixed IDs.
 */
package com.talnoro.a3.soap.soapheader;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.type.NativeTypes;

import java.awt.Component;

import org.apache.commons.lang.StringUtils;

public class SOAPHeaderProccessingUtils {

	/**
	 * Returns the same node it was given. The child is added before mapToSchema, so the mapping
	 * also covers the child. When headerRootId is null, the child is left unformatted.
	 */
	public static MessageFieldNode getNewHeaderNode(MessageFieldNode node, String headerRootId, String schemaName, Component parent, MessageFieldNodeSettings settings) {
		node.setType(NativeTypes.MESSAGE.getInstance());
		node.setSchemaName("XML");
		MessageFieldNode textChild = node.createNewNode();
		textChild.setSchemaName("XML");
		node.addChild(textChild);
		MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), node);
		if(headerRootId != null) {
			SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();
			// Formatting errors are shown relative to parent, and only the text child is formatted
			// against schemaName and headerRootId.
			MessageEditorActionUtils.applyFormatterToNode(new ApplyFormatterToNodeParameter("XML", provider, settings).withErrorsShown(parent).schema(schemaName, headerRootId), textChild, MessageEditorActionUtils.NOT_NEEDED);
		}
		return node;
	}

	/**
	 * factoryNode is used only to create the new node, and this method does not attach the result
	 * to it.
	 */
	public static MessageFieldNode createFauxSOAPHeaderNode(MessageFieldNode factoryNode, final AssocDef assocDef) {
		MessageFieldNode fauxHeader = factoryNode.createNewNode();
		fauxHeader.setType(NativeTypes.MESSAGE.getInstance());
		fauxHeader.setSchemaName("XML");
		fauxHeader.setAssocDef(assocDef);
		// The meta type is read from the association definition's ID, so it has to come after
		// setAssocDef.
		fauxHeader.setMetaType(fauxHeader.getAssocDefID());
		fauxHeader.setName("Root");
		return fauxHeader;
	}
	
	public static boolean isSOAPNodeProcessor(INodeProcessorConfiguration config){
		// StringUtils.equals returns false for a null ID instead of throwing, so a configuration
		// with no ID counts as not SOAP.
		if(StringUtils.equals(config.getID(), "doc_lit") || StringUtils.equals(config.getID(), "rpc_lit") || StringUtils.equals(config.getID(), "rpc")){
			return true;
		}else{
			return false;
		}
		
	}
}
