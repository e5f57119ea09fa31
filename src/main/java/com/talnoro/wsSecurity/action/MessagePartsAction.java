/*
 * Holds the choice of message parts that a signing or encrypting subclass works on, and turns it
 * into wss4j parts by reading the current document and the actions already applied. The body is
 * chosen by default. Each other kind needs both its list and its enabled flag, and the lists start
 * empty. getParts adds the body, then token references, then WS-Addressing headers, other SOAP
 * headers and body fields, so the result keeps that order.
 */
package com.talnoro.wsSecurity.action;

import com.talnoro.utils.PairValue;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;
import com.talnoro.xml.QName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.wss4j.common.WSEncryptionPart;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.util.XMLUtils;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A key store action that works on chosen parts of the message: the body, tokens that earlier
 * actions added, WS-Addressing headers, other SOAP headers and body fields.
 */
public abstract class MessagePartsAction extends CryptoSecurityAction {
    /** The namespaces of WS-Addressing. */
    private static final String[] WSA_NAMESPACES = { "http://www.w3.org/2005/08/addressing", //$NON-NLS-1$
            "http://schemas.xmlsoap.org/ws/2004/08/addressing", "http://schemas.xmlsoap.org/ws/2004/03/addressing" }; //$NON-NLS-1$ //$NON-NLS-2$

    private boolean body = true;
    private List<PairValue<String, String>> tokens = Collections.emptyList();
    private List<String> addresses = Collections.emptyList();
    private List<QName> headers = Collections.emptyList();
    private List<QName> bodyFields = Collections.emptyList();
    /**
     * Each flag gates its list: a filled list whose flag is false adds nothing.
     */
    private boolean addressingEnabled, bodyFieldsEnabled, tokensEnabled, headersEnabled;

    /**
     * Package-private; subclasses expose these under their own names, as setEncryptBody does.
     */
    void setBody(boolean body) {
        this.body = body;
    }

    void setTokens(List<PairValue<String, String>> tokens) {
        this.tokens = tokens;
    }

    void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }

    void setHeaders(List<QName> headers) {
        this.headers = headers;
    }

    void setBodyFields(List<QName> bodyFields) {
        this.bodyFields = bodyFields;
    }

    public void setAddressingEnabled(boolean addressingEnabled) {
        this.addressingEnabled = addressingEnabled;
    }

    /** Sets whether the body fields are processed. */
    public void setBodyFiledsEnabled(boolean bodyFieldsEnabled) {
        this.bodyFieldsEnabled = bodyFieldsEnabled;
    }

    public void setTokensEnabled(boolean tokensEnabled) {
        this.tokensEnabled = tokensEnabled;
    }

    public void setHeadersEnabled(boolean headersEnabled) {
        this.headersEnabled = headersEnabled;
    }

    /**
     * @param modifier "Element" or "Content": whether a part is taken whole or only its content
     * @return the parts chosen, of which those missing from the message are left out
     */
    protected List<WSEncryptionPart> getParts(WSSecurityActionProcessor processor, String bodyModifier) throws WSSecurityException {
        Document doc = processor.getDocument();
        Element envelope = doc.getDocumentElement();
        // The SOAP namespace is taken from the envelope, so both SOAP 1.1 and 1.2 messages are
        // handled.
        String soapNS = envelope.getNamespaceURI();
        List<WSEncryptionPart> parts = new ArrayList<>();
        if (body) {
            parts.add(new WSEncryptionPart("Body", soapNS, bodyModifier)); //$NON-NLS-1$
        }
        if (tokensEnabled) {
            for (PairValue<String, String> token : tokens) {
                // Only tokens of actions earlier in the list can be found, because the processor
                // records an action after its apply returns. The first value of the pair is the
                // action name; the second is not read here.
                SecurityAction action = processor.getAppliedAction(token.getFirst());
                if (action == null || action.getTokenId() == null) {
                    throw failure("No token named " + token.getFirst() + " was added before " + getName()); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // The token is referenced by the id its action stored, such as the one set by
                // BinaryTokenAction.
                parts.add(new WSEncryptionPart(action.getTokenId(), "Element")); //$NON-NLS-1$
            }
        }
        // Without a Header element, addressing and SOAP headers are skipped without error.
        Element header = XMLUtils.getDirectChildElement(envelope, "Header", soapNS); //$NON-NLS-1$
        if (addressingEnabled && header != null) {
            for (String address : addresses) {
                // Each address is tried in all three addressing namespaces, so a header present
                // under two of them yields two parts.
                for (String ns : WSA_NAMESPACES) {
                    if (XMLUtils.getDirectChildElement(header, address, ns) != null) {
                        parts.add(new WSEncryptionPart(address, ns, "Element")); //$NON-NLS-1$
                    }
                }
            }
        }
        if (headersEnabled && header != null) {
            for (QName name : headers) {
                // A header missing from the message is left out silently, unlike a missing token,
                // which fails.
                if (XMLUtils.getDirectChildElement(header, name.getLocalName(), name.getNamespace()) != null) {
                    parts.add(new WSEncryptionPart(name.getLocalName(), name.getNamespace(), "Element")); //$NON-NLS-1$
                }
            }
        }
        if (bodyFieldsEnabled) {
            // If no Body is found, the loop below starts at null and adds nothing.
            Element bodyElement = WSSecurityUtil.findBodyElement(doc);
            for (QName name : bodyFields) {
                // Only direct children of the Body are compared, and every match becomes its own
                // part. For example, two item children give two parts.
                for (Node n = bodyElement == null ? null : bodyElement.getFirstChild(); n != null; n = n.getNextSibling()) {
                    // A null or empty namespace matches only elements that have no namespace.
                    if (n instanceof Element && name.getLocalName().equals(n.getLocalName())
                            && (name.getNamespace() == null || name.getNamespace().isEmpty() ? n.getNamespaceURI() == null : name.getNamespace().equals(n.getNamespaceURI()))) {
                        WSEncryptionPart part = new WSEncryptionPart(name.getLocalName(), name.getNamespace(), "Element"); //$NON-NLS-1$
                        // Binding the element ties the part to this node, so siblings with the
                        // same name stay distinct.
                        part.setElement((Element) n);
                        parts.add(part);
                    }
                }
            }
        }
        return parts;
    }
}
