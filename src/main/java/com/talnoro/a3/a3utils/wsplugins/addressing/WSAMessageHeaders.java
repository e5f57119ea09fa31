/*
 * Holds the WS-Addressing values for one outgoing message and turns them into DOM elements on
 * request. The constructor fixes To and Action, and the three setters add optional endpoint
 * addresses; a setter only has an effect if it is called before toXML. Each toXML call builds a
 * fresh namespace-aware document, so every call returns a new tree with a new MessageID. The
 * children always come in the order To, Action, MessageID, then whichever of ReplyTo, From and
 * FaultTo were set.
 */
package com.talnoro.a3.a3utils.wsplugins.addressing;

import java.net.URI;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The WS-Addressing 1.0 headers of one outgoing message: To, Action, a new MessageID, and the
 * optional ReplyTo, From and FaultTo endpoints.
 */
class WSAMessageHeaders {
    static final String WSA_NS = "http://www.w3.org/2005/08/addressing"; //$NON-NLS-1$

    static final QName ACTION_QNAME = new QName(WSA_NS, "Action"); //$NON-NLS-1$
    static final QName TO_QNAME = new QName(WSA_NS, "To"); //$NON-NLS-1$
    static final QName FAULT_TO_QNAME = new QName(WSA_NS, "FaultTo"); //$NON-NLS-1$
    static final QName REPLY_TO_QNAME = new QName(WSA_NS, "ReplyTo"); //$NON-NLS-1$
    static final QName FROM_QNAME = new QName(WSA_NS, "From"); //$NON-NLS-1$
    static final QName ADDRESS_QNAME = new QName(WSA_NS, "Address"); //$NON-NLS-1$
    static final QName MESSAGE_ID_QNAME = new QName(WSA_NS, "MessageID"); //$NON-NLS-1$

    /**
     * A null To or Action is not skipped: toXML still writes an empty element for it.
     */
    private final URI m_to;
    private final String m_action;
    private URI m_replyTo;
    private URI m_from;
    private URI m_faultTo;

    WSAMessageHeaders(URI to, String action) {
        m_to = to;
        m_action = action;
    }

    void setReplyToAddress(URI replyTo) {
        m_replyTo = replyTo;
    }

    void setFromAddress(URI from) {
        m_from = from;
    }

    void setFaultToAddress(URI faultTo) {
        m_faultTo = faultTo;
    }

    /**
     * @return an element whose children are the header elements, in a new document
     */
    Element toXML() {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        // The wrapper only groups the headers and is not a header itself; callers take the headers
        // from its children.
        Element root = doc.createElementNS(WSA_NS, "wsa:Headers"); //$NON-NLS-1$
        doc.appendChild(root);
        add(root, TO_QNAME, m_to == null ? null : m_to.toString());
        add(root, ACTION_QNAME, m_action);
        // The UUID is random on each call, so two toXML calls on one object give two different
        // MessageIDs.
        add(root, MESSAGE_ID_QNAME, "urn:uuid:" + UUID.randomUUID()); //$NON-NLS-1$
        addEndpoint(root, REPLY_TO_QNAME, m_replyTo);
        addEndpoint(root, FROM_QNAME, m_from);
        addEndpoint(root, FAULT_TO_QNAME, m_faultTo);
        return root;
    }

    private static Element add(Element parent, QName name, String text) {
        // Every element is written under the prefix "wsa", whatever the namespace in the QName;
        // all the QNames here use WSA_NS.
        Element e = parent.getOwnerDocument().createElementNS(name.getNamespaceURI(), "wsa:" + name.getLocalPart()); //$NON-NLS-1$
        if (text != null) {
            e.setTextContent(text);
        }
        parent.appendChild(e);
        return e;
    }

    /**
     * An endpoint is the named element with a single wsa:Address child holding the URI text. A
     * null address writes nothing at all, whereas add still writes an empty element.
     */
    private static void addEndpoint(Element parent, QName name, URI address) {
        if (address != null) {
            add(add(parent, name, null), ADDRESS_QNAME, address.toString());
        }
    }
}
