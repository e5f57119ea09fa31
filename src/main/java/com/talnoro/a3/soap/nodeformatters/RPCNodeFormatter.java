package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;

import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class RPCNodeFormatter extends SOAPMessageNodeFormatter{

	/**
	 * Built from the outbound interaction identifier wrapped in triple underscores; container
	 * names carrying it mark outbound messages.
	 */
	private static final String OUTPUT_INDICATOR = new StringBuilder().append("___").append(MessagingInteraction.OUTBOUND.getIdentifier()).append("___").toString();

	public RPCNodeFormatter(INodeProcessorConfiguration configuration){
		super(configuration);

	}

	@Override
	protected void compilePayload(Document document, Element soapBodyContainer, Node domBody, SOAPMessage message, SOAPFault soapFault) {

		String name = soapBodyContainer.getNodeName();

		String operationName = null;
		int index;
		// If the indicator is present, the operation name is the text after it; otherwise it is
		// the text before the first "___", so "getQuote___x" yields "getQuote". A name with
		// neither leaves operationName null.
		if ((index = name.indexOf(OUTPUT_INDICATOR)) != -1){
			operationName = name.substring(index + OUTPUT_INDICATOR.length());
		} else if ((index = name.indexOf("___")) != -1){
			operationName = name.substring(0, index);
		}

		// With a null operation name the method returns without calling super, so no payload is
		// compiled.
		if (operationName != null){
			NodeProcessorExtension soapNPE = m_configuration.getExtension("soap.message");
			String namespaceURI = soapNPE.saveState().getString("namespaceURI", "");
			// A namespace saved in the soap.message extension wins; an empty one falls back to the
			// container's own namespace URI.
			if (StringUtils.isEmpty(namespaceURI)){
				namespaceURI = soapBodyContainer.getNamespaceURI();
			}

			Element operationElement = document.createElementNS(namespaceURI, "q1:" + operationName);

			NodeList list = soapBodyContainer.getChildNodes();
			for (int i = 0 ; i < list.getLength() ; i++){
				Node cloneNode = list.item(i).cloneNode(true);

				// move namespace declarations from the child onto the operation element
				NamedNodeMap attributes = cloneNode.getAttributes();
				if (attributes != null) {
					// Walks backwards because removeNamedItem shrinks the map; a forward loop
					// would skip the entry after each removal.
					for (int j = attributes.getLength() - 1 ; j >= 0 ; j--) {
						Node item = attributes.item(j);
						if (item.getNodeType() == Node.ATTRIBUTE_NODE){
							Attr att = (Attr) item;
							String nodeName = att.getNodeName();

							if (nodeName != null) {
								if (nodeName.startsWith("xmlns:")) {		//$NON-NLS-1$
									operationElement.getAttributes().setNamedItem(item.cloneNode(true));
									// Removal happens on the clone, so the caller's original child
									// keeps its declarations.
									attributes.removeNamedItem(nodeName);
								}
							}
						}
					}
				}

				operationElement.appendChild(cloneNode);
			}

			// Work on a shallow copy of the body container
			soapBodyContainer = (Element) soapBodyContainer.cloneNode(false);
			soapBodyContainer.appendChild(operationElement);
			super.compilePayload(document, soapBodyContainer, domBody, message, soapFault);
		}
	}

	@Override
	protected void decompilePayload(NodeList payloadNodes, Document doc, Element docRoot) {
		for (int i = 0 ; i < payloadNodes.getLength() ; i++){
			Node child = payloadNodes.item(i);

			NamedNodeMap attributes = child.getAttributes();
			if (attributes != null) {
				// Every attribute is handed over and removed, not only xmlns ones, and the payload
				// nodes themselves are changed rather than copies; iterating backwards keeps
				// indices valid as the map shrinks.
				for (int j = attributes.getLength() - 1 ; j >= 0 ; j--) {
					Node item = attributes.item(j);
					addNamespaceToDecompiledBody(docRoot, item);
					attributes.removeNamedItem(item.getNodeName());
				}
			}
			NodeList childList = child.getChildNodes();
			super.decompilePayload(childList, doc, docRoot);

		}

	}
}
