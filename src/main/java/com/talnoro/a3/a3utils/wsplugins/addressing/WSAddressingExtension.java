/*
 * Moves WS-Addressing values between a Config and the SOAP header. applyChangesForContent reads
 * the addressing headers of an existing SOAP header into a node's saved Config. compileSOAPMessage
 * reads the Config, resolves tags against the session's tag data store, builds the headers with
 * WSAMessageHeaders and inserts them into the outgoing message's SOAP Header element. getTags
 * lists the tag names used by the five values that are compiled. The String constants are the
 * Config keys that the editor shares.
 */
package com.talnoro.a3.a3utils.wsplugins.addressing;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.wsplugins.WSExtension;
import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.utils.xml.XMLUtils;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.wss4j.dom.SOAPConstants;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the WS-Addressing extensions.
 */
public class WSAddressingExtension implements WSExtension {
    
    /**
     * Preference key that WSAddressingPreferencesEditor reads and writes as "true" or "false".
     */
    public static final String WS_ADDRESSING_PREF_ENABLED = "wsplugin.enable.ws.addressing";
    
    /**
     * Config keys, shared with WSAddressingEditor, for each stored addressing value.
     */
    public static final String WS_ADDRESSING_MESSAGE_ID = "MessageID";
	
	public static final String WS_ADDRESSING_RELATES_TO = "RelatesTo";
	// Note: this is actually an attribute on the relates to element!
	public static final String WS_ADDRESSING_RELATIONSHIP_TYPE = "RelatesTo.RelationshipType";

	public static final String WS_ADDRESSING_REPLY_TO = "ReplyTo";

	public static final String WS_ADDRESSING_FROM = "From";
	public static final String WS_ADDRESSING_FAULT_TO = "FaultTo";
	
	public static final String WS_ADDRESSING_TO = "To";
	public static final String WS_ADDRESSING_ACTION = "Action";

	/**
	 * Reads the WS-Addressing headers found in the given SOAP header into the
	 * extension's stored configuration.
	 */
	public void applyChangesForContent(NodeProcessorExtension npe, Element soapHeader) {
		
		// Retrieve.
		Element actionNode	= XMLUtils.getNode( soapHeader, WSAMessageHeaders.ACTION_QNAME );
		Element toNode 		= XMLUtils.getNode( soapHeader, WSAMessageHeaders.TO_QNAME );
		
		Element faultToNode = XMLUtils.getNode( soapHeader, WSAMessageHeaders.FAULT_TO_QNAME );
		// FaultTo, ReplyTo and From hold their URI in a nested Address child, so a second lookup
		// descends into it; Action and To carry their value directly as text.
		faultToNode = XMLUtils.getNode( faultToNode, WSAMessageHeaders.ADDRESS_QNAME );

		Element replyToNode = XMLUtils.getNode( soapHeader, WSAMessageHeaders.REPLY_TO_QNAME );
		replyToNode = XMLUtils.getNode( replyToNode, WSAMessageHeaders.ADDRESS_QNAME );

		Element fromNode = XMLUtils.getNode( soapHeader, WSAMessageHeaders.FROM_QNAME );
		fromNode = XMLUtils.getNode( fromNode, WSAMessageHeaders.ADDRESS_QNAME );
		
		// Store.
		Config config = npe.saveState();
		
		// The config is cleared only when at least one header was found, so a SOAP header with no
		// addressing leaves the stored values alone. When any header is found, every key is
		// dropped first: a header with only To leaves a config holding just To.
		if (hasNonNull(actionNode, toNode, faultToNode, replyToNode, fromNode)) {
			config.clear();
		}
		
		// setValue writes nothing for a header that is absent, so after a clear its key stays
		// missing.
		setValue( actionNode, WS_ADDRESSING_ACTION, config );
		setValue( toNode, WS_ADDRESSING_TO, config );
		setValue( faultToNode, WS_ADDRESSING_FAULT_TO, config );
		setValue( replyToNode, WS_ADDRESSING_REPLY_TO, config );
		setValue( fromNode, WS_ADDRESSING_FROM, config );
	}

	/**
	 * @see com.talnoro.a3.a3utils.wsplugins.WSExtension#compileSOAPMessage(javax.xml.soap.SOAPFactory, javax.xml.soap.SOAPMessage, com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession, com.talnoro.config.Config)
	 */
	public void compileSOAPMessage(SOAPFactory factory,
			SOAPMessage message, NodeProcessorSession session, Config config) {
		
		// Resolves tag references in each stored value against the session's tag data store before
		// the value is used.
		TagReplacingProcessingContext context = new TagReplacingProcessingContext(session.getTagDataStore());
		
		String to = config.getString( WSAddressingExtension.WS_ADDRESSING_TO);
		to = context.getTagReplacedString(to);
		
		String action = config.getString( WSAddressingExtension.WS_ADDRESSING_ACTION );
		action = context.getTagReplacedString(action);

		String replyTo = config.getString( WSAddressingExtension.WS_ADDRESSING_REPLY_TO );
		replyTo = context.getTagReplacedString(replyTo);
		
		String from = config.getString( WSAddressingExtension.WS_ADDRESSING_FROM );
		from = context.getTagReplacedString(from);
		
		String faultTo = config.getString( WSAddressingExtension.WS_ADDRESSING_FAULT_TO );
		faultTo = context.getTagReplacedString(faultTo);
		
		// To is turned into a URI and Action is passed as a string on every call; both come
		// straight from the config after tag replacement.
		WSAMessageHeaders headers = new WSAMessageHeaders(URI.create(to), action);
		// When ReplyTo is null or empty, the anonymous URI is used, so a ReplyTo header is
		// always set.
		if (replyTo != null && !replyTo.equals("")) {
			headers.setReplyToAddress(URI.create(replyTo));
		} else {
			// Without a configured reply to, fall back to the anonymous reply address.
			headers.setReplyToAddress(URI.create("http://www.w3.org/2005/08/addressing/anonymous"));
		}
		// From and FaultTo are only set when non-empty; otherwise those headers are left unset.
		if (from != null && !from.equals("")) {
			headers.setFromAddress(URI.create(from));
		} 
		if (faultTo != null && !faultTo.equals("")) {
			headers.setFaultToAddress(URI.create(faultTo));
		} 
		
		// The addressing headers come back as children of this element; only those children are
		// copied into the message below.
		Element addressingHeaders = headers.toXML();
		SOAPPart soapDocument = message.getSOAPPart();		
		SOAPConstants sc = WSSecurityUtil.getSOAPConstants(soapDocument.getDocumentElement());
		
		// Finds the envelope's Header child using the names of the envelope's SOAP version; get(0)
		// requires the message to already contain a Header element.
		Element soapHeaderElement = WSSecurityUtil.getDirectChildElements(soapDocument.getDocumentElement(), sc.getHeaderQName().getLocalPart(), sc.getEnvelopeURI()).get(0);
		NodeList wsaHeaders = addressingHeaders.getChildNodes();
		if (wsaHeaders != null) {
			// Declare the wsa namespace prefix on the SOAP header.
			soapHeaderElement.setAttribute("xmlns:wsa", "http://www.w3.org/2005/08/addressing");

			// Only element children are copied, so whitespace or text nodes between the headers
			// are skipped.
			for (int i = 0; i < wsaHeaders.getLength(); i++) {
				Node wsa = wsaHeaders.item(i);
				if (wsa.getNodeType() == Node.ELEMENT_NODE) {
					// Each header is imported into the SOAP part and then into the owner document
					// of the Header element before it is inserted.
					Node firstDocImportedNode = soapDocument.importNode(wsa, true);
					Node importedNode = soapHeaderElement.getOwnerDocument().importNode(firstDocImportedNode, true);
					
					// And prefix it.
			        WSSecurityUtil.prependChildElement(soapHeaderElement, (Element)importedNode);
				}
			}
		}
	}

	public Set<String> getTags(Config config) {
		// Capacity 5 matches the five values scanned; MessageID, RelatesTo and RelationshipType
		// are not searched for tags.
		Set<String> tags = new HashSet<String>(5);
		TagUtils.extractTagNames( config.getString( WSAddressingExtension.WS_ADDRESSING_TO), tags);
		TagUtils.extractTagNames( config.getString( WSAddressingExtension.WS_ADDRESSING_ACTION), tags);
		TagUtils.extractTagNames( config.getString( WSAddressingExtension.WS_ADDRESSING_REPLY_TO), tags);
		TagUtils.extractTagNames( config.getString( WSAddressingExtension.WS_ADDRESSING_FROM), tags);
		TagUtils.extractTagNames( config.getString( WSAddressingExtension.WS_ADDRESSING_FAULT_TO), tags);
		
		return tags;
	}

	/**
	 * @see com.talnoro.a3.a3utils.wsplugins.WSExtension#getPriority()
	 */
	public int getPriority() {
		// Fixed priority reported to the WSExtension framework for this extension.
		return 0;
	}


	/**
	 * Copies the element's text content under the key; a null element leaves the key as it is.
	 */
	private void setValue(final Element element, final String key, final Config config) {
		if (element != null) {
			config.set( key, element.getTextContent() );
		}
	}
	
	/**
	 * Tells if at least one of these DOM nodes is non null.
	 * This is used to determine whether we should store the 
	 * WS* headers.
	 */
	private boolean hasNonNull(Element... element) {
		// A varargs parameter is null only when a null array is passed explicitly; that case and
		// an all-null list both give false.
		if (element != null) {
			for (Element e : element) {
				if (e != null)  {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

}
