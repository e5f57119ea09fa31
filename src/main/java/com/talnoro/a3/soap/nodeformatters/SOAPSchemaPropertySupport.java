/*
 * Decides whether a SOAP node processor should handle a schema's properties, then copies selected
 * port and operation properties into the saved state of its extensions.
 * isInterestedInSchemaProperties gates on the style/use value, which subclasses judge in
 * matchesStyleAndUse, or on a SOAP version being present. processSchemaProperties writes
 * "To"/"Action" into the "ws.addressing" extension and "soapVersion"/"namespaceURI" into the
 * "soap.message" extension. setSOAPProcessorExtensionsForContent rebuilds the "soap.headers" state
 * from a header schema, carrying over non-blank headers from the node stored under "originalNode".
 * It then lets registered WS plugins apply changes taken from the SOAP header parsed out of the
 * expression.
 */
package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorSchemaPropertySupport;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.a3.a3utils.wsplugins.WSExtension;
import com.talnoro.a3.a3utils.wsplugins.WSPluginManager;
import com.talnoro.a3.soap.soapheader.SOAPHeaderProccessingUtils;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public abstract class SOAPSchemaPropertySupport implements INodeProcessorSchemaPropertySupport {
    /**
     * When StyleUseAndEncoding exists, its value alone decides the result, so a non-matching style
     * returns false even if a SOAP Version is also set; SOAP Version only counts when no style
     * property is present.
     */
    public boolean isInterestedInSchemaProperties(SchemaProperties schemaProperties) {
    	String prefix = "operation:";
		if(schemaProperties.has(prefix+"StyleUseAndEncoding")) {
			SchemaProperty styleProperty = schemaProperties.get(prefix+"StyleUseAndEncoding");
			String value = styleProperty.getValue();
			
			return matchesStyleAndUse(value);
		}
		
		// nothing to style, but if soap version is set - process it
		if(schemaProperties.has(prefix+"SOAP Version")) {
			return true;
		}		
		
		
    	return false;
    }
    
    protected abstract boolean matchesStyleAndUse(String styleAndUse);
    
    /**
     * Extensions are matched by ID, and any other ID is ignored; a missing property leaves the
     * corresponding saved value untouched rather than clearing it.
     */
    public void processSchemaProperties(INodeProcessorConfiguration formatterConfig, SchemaProperties schemaProperties) {
    	List<String> nodeFormatterExtnIDs = formatterConfig.getExtensionIds();
        
        for(String nodeFormatterID : nodeFormatterExtnIDs){
	        NodeProcessorExtension nodeFormatterExtension = formatterConfig.getExtension(nodeFormatterID);	
	        String wsId = nodeFormatterExtension.getID();
	        
	        if(wsId.equals("ws.addressing")) {
				String prefix = "port:";
				SchemaProperty addressProperty = schemaProperties.get(prefix+"address");
				if(addressProperty!=null){
			        nodeFormatterExtension.saveState().set("To", addressProperty.getValue());
				}
				prefix = "operation:";
				SchemaProperty soapActionProperty = schemaProperties.get(prefix+"SoapAction");
				if(soapActionProperty!=null) {
			        nodeFormatterExtension.saveState().set("Action", soapActionProperty.getValue());
				}
			} else	if("soap.message".equals(wsId)) {
	    		String prefix = "operation:";
				SchemaProperty soapVersionProperty = schemaProperties.get(prefix+"SOAP Version");
				if(soapVersionProperty!=null){
			        nodeFormatterExtension.saveState().set("soapVersion", soapVersionProperty.getValue());
				}		
				SchemaProperty namespaceURIProperty = schemaProperties.get(prefix+"namespaceURI");
				if(namespaceURIProperty!=null){
			        nodeFormatterExtension.saveState().set("namespaceURI", namespaceURIProperty.getValue());
				}		
	    	}
        }
    }
    
    /**
     * The header rebuild is skipped when the processor has no "soap.headers" extension, but the WS
     * plugin update is still attempted.
     */
    public static void setSOAPProcessorExtensionsForContent(MessageFieldNode node, SchemaProperties schemaProperties, INodeProcessorConfiguration processorConfig, String expression) {
    	MessageFieldNode fieldNodeBeforeChanges = getMessageFieldNodeBeforeChanges(schemaProperties);
    	
		NodeProcessorExtension extension = processorConfig.getExtension("soap.headers");
		if (extension != null) {
			setSoapHeaders(node, extension, fieldNodeBeforeChanges);
		}
		
		updateWSExtensionsForContent(processorConfig, expression);
    }

	/**
	 * Nothing happens if no WS IDs are registered for this processor's ID, or if the expression
	 * yields no SOAP header; plugins that createInstance cannot build (null) are skipped.
	 */
	private static void updateWSExtensionsForContent(INodeProcessorConfiguration processor, String expression) {
		WSPluginManager pluginManager = WSPluginManager.getInstance();
		List<String> wsIDs = pluginManager.getRegisteredWSIDs(processor.getID());
		if(wsIDs.isEmpty())
			return;
		
		Element soapHeader = SOAPMessageNodeFormatter.getSOAPHeader(expression);
		if(soapHeader == null)
			return;
		
		for(String wsID : wsIDs){
			NodeProcessorExtension extn = processor.getExtension(wsID);
			WSExtension wsPlugin = pluginManager.createInstance(extn);
			if(wsPlugin != null)
				wsPlugin.applyChangesForContent(extn, soapHeader);
		}
	}
    
    /**
     * Any missing piece (expander properties, header schema, root) returns without touching the
     * extension's saved state; otherwise a fresh template is built, merged with old headers, and
     * serialized over the extension state.
     */
    private static void setSoapHeaders(MessageFieldNode node, NodeProcessorExtension extension, MessageFieldNode fieldNodeBeforeChanges) {
		FieldExpanderProperties fep = node.getFieldExpanderProperties();
		if (fep == null) {
			return;
		}
		
		// The header schema name is derived by suffix, e.g. schema "Orders" is looked up as
		// "Orders-SoapHeaders".
		Schema schema = getSoapHeaderSchema(fep.getSchemaName());
		if (schema == null) {
			return;
		}
		
		Root root = getRoot(schema, node);
		if (root == null) {
			return;
		}
		
		MessageFieldNode workingNode = node.createNewNode();
		MessageFieldNode template = SOAPHeaderProccessingUtils.getNewHeaderNode(
				workingNode, root.getID(), 
				schema.getName(), null, 
				new DefaultMessageFieldNodeSettings(true, true, false, false, false, false));
		
		if (fieldNodeBeforeChanges != null) {
			addSoapHeadersToTemplate(fieldNodeBeforeChanges, template);
		}

		MessageFieldNodeConfigSerializer.saveState(template, extension.saveState());
	}
    
	/**
	 * Returns null unless the "originalNode" property holds a MessageFieldNode, which makes
	 * setSoapHeaders skip the merge step.
	 */
	private static MessageFieldNode getMessageFieldNodeBeforeChanges(SchemaProperties schemaProperties) {
		SchemaProperty nodeProperty = schemaProperties.get("originalNode");
		if (nodeProperty != null) {
			Object object = nodeProperty.getObject();
			if (object instanceof MessageFieldNode) {
				return (MessageFieldNode) object;
			}
		}
		return null;
	}
    
	/**
	 * Matching is by name suffix only; a null name becomes "null" through String.valueOf and so
	 * never matches. Within an envelope, the last child ending in "Header" wins, and names
	 * containing "xmlns" in any case are collected as namespaces.
	 */
	private static void addSoapHeadersToTemplate(MessageFieldNode oldOperationInputLocation, MessageFieldNode newSoapHeader) {
		for (MessageFieldNode envelopeCandidate : oldOperationInputLocation.getChildren()) {
			if (String.valueOf(envelopeCandidate.getName()).endsWith("Envelope")) { // then we probably have an envelope
				boolean doNamespaceProcessing = false;
				List<MessageFieldNode> namespaces = new ArrayList<MessageFieldNode>();
				MessageFieldNode soapHeader = null;
				for (MessageFieldNode headerCandidate : envelopeCandidate.getChildren()) {
					if (String.valueOf(headerCandidate.getName()).endsWith("Header")) { // likely then we found a soap header to keep
						soapHeader = headerCandidate.cloneNode();
					} else if (String.valueOf(headerCandidate.getName()).toLowerCase().contains("xmlns")) { // found a namespace or two
						namespaces.add(headerCandidate);
						doNamespaceProcessing = true;
					}
				}
				
				if (soapHeader != null && hasNonBlankChildren(soapHeader)) { // then we have a non-empty header
					MessageFieldNode fauxHeader = SOAPHeaderProccessingUtils.createFauxSOAPHeaderNode(newSoapHeader, soapHeader.getAssocDef());
					
					if (doNamespaceProcessing) { // then we have namespaces
						// Walking backwards and inserting at index 0 keeps the original order;
						// inserting namespaces first and header children after leaves them as [c1,
						// c2, n1, n2] for children [c1, c2] and namespaces [n1, n2].
						for (int i = namespaces.size() - 1; i >= 0; --i) {
							fauxHeader.addChild(namespaces.get(i), 0);
						}
					}
					
					for (int i = soapHeader.getChildCount() - 1; i >= 0; --i) { // add the children
						final MessageFieldNode childToAdd = soapHeader.getChild(i);
						
						fauxHeader.addChild(childToAdd, 0);
					}
					
					// This drops the first child of the template's first node and appends the
					// rebuilt header; with several envelopes, each match repeats this removal and
					// append.
					newSoapHeader.getChild(0).removeChild(0);					// remove any existing envelope headers
					newSoapHeader.getChild(0).addChild(fauxHeader);				// add it to the new Soap Header Node
					
					// Maps the modified template against the static schema provider's schemas
					// after the new header nodes are added.
					MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), newSoapHeader);
				}
			}
		}
	}
    
    /**
     * Returns true at the first child with a non-blank name or expression; an empty child list
     * gives false, so a header with no content is not carried over.
     */
    private static boolean hasNonBlankChildren(MessageFieldNode headerCandidate) {
		Collection<MessageFieldNode> children = headerCandidate.getChildren();
		
		for(MessageFieldNode child : children) {
			if (StringUtils.isNotBlank(child.getName()) || StringUtils.isNotBlank(child.getExpression())) {
				return true;
			}
		}
		
		return false;
	}
    
    /**
     * Looks up the root named after the node's first child, falling back to
     * "Undefined_SOAP_Header" when there is no payload or no match; null is returned only if that
     * fallback is also absent.
     */
    private static Root getRoot(Schema schema, MessageFieldNode node) {
		Root root = null;
		MessageFieldNode payload = node.getChild(0);
		if(schema != null){
			if(payload != null)
				root = (Root) ((MapChildren) schema.getRoots()).getChild(payload.getName());
			if(root == null)
				root = (Root) ((MapChildren) schema.getRoots()).getChild("Undefined_SOAP_Header");
		}

		return root;
	}
    
    private static Schema getSoapHeaderSchema(String schemaName) {
		return StaticSchemaProvider.getSchemaProvider().getSchema(schemaName + "-SoapHeaders");
	}

}
