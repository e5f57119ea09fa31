/*
 * Adapts RPC formatting to the encoded use in two overrides of RPCNodeFormatter. preCompilePayload
 * renames direct element children of the payload from node names to WSDL part names, using the
 * "operationParams" extension in the configuration. compilePayload lets the parent build the body,
 * then sets an encodingStyle attribute on the body's last child, with the encoding URI picked from
 * the envelope namespace.
 */
package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.soap.SOAPConstants;
import com.talnoro.config.Config;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * RPC formatter for the encoded use: each parameter is written under its WSDL part name (the
 * "operationParams" extension that message processing adds maps node names to part names) and
 * the operation element carries the SOAP encoding style.
 */
public class RPCEncodedNodeFormatter extends RPCNodeFormatter {

    public RPCEncodedNodeFormatter(INodeProcessorConfiguration configuration) {
        super(configuration);
    }

    @Override
    protected void preCompilePayload(Element payload, SOAPVersion soapVersion) {
        NodeProcessorExtension params = m_configuration.getExtension("operationParams");
        // Without the extension, every element keeps its name.
        if (params == null) {
            return;
        }
        for (Node child = payload.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // The first param whose "type" equals the child's local name and whose "name" differs
            // gives the new name.
            for (Config param : params.saveState().getChildrenCalled("param")) {
                String nodeName = param.getString("type");
                String partName = param.getString("name");
                if (nodeName != null && partName != null && !nodeName.equals(partName) && nodeName.equals(child.getLocalName())) {
                    // renameNode may return a different node, so child is reassigned and
                    // getNextSibling continues from the node now in the tree. The prefix is kept:
                    // "tns:orderType" with part "order" becomes "tns:order".
                    child = child.getOwnerDocument().renameNode(child, child.getNamespaceURI(),
                            child.getPrefix() == null ? partName : child.getPrefix() + ":" + partName);
                    // After the rename the child is done, so later params cannot rename it again.
                    break;
                }
            }
        }
    }

    @Override
    protected void compilePayload(Document document, Element soapBodyContainer, Node domBody, SOAPMessage message, SOAPFault soapFault) {
        super.compilePayload(document, soapBodyContainer, domBody, message, soapFault);
        // The operation element is taken to be the last child of the body. When that child is not
        // an Element, or is null, nothing is marked.
        Node operation = domBody.getLastChild();
        if (operation instanceof Element) {
            try {
                String envelopeURI = message.getSOAPPart().getEnvelope().getNamespaceURI();
                // A SOAP 1.2 envelope gets SOAP_12_ENC_URI. Any other envelope namespace, SOAP 1.1
                // included, gets ENCODING_URI.
                String encoding = SOAPConstants.SOAP_12_URI.equals(envelopeURI) ? SOAPConstants.SOAP_12_ENC_URI : SOAPConstants.ENCODING_URI;
                // The attribute sits in the envelope namespace and reuses the body's prefix, or
                // "soapenv" when the body has none.
                String prefix = domBody.getPrefix() == null ? "soapenv" : domBody.getPrefix();
                ((Element) operation).setAttributeNS(envelopeURI, prefix + ":encodingStyle", encoding);
            } catch (SOAPException e) {
                // no envelope: nothing to mark
            }
        }
    }
}
