/*
 * Builds a WS-Addressing extension state holding To, Action and ReplyTo, and asks WSPluginManager
 * for the matching WSExtension. The test compiles that extension into a fresh SOAP message and
 * checks the header elements in the WS-Addressing namespace. The same header is then read back
 * into a new, empty extension to check that all three values survive the round trip. A separate
 * test checks what an empty ReplyTo becomes.
 */
package com.talnoro.a3.a3utils.wsplugins.addressing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.wsplugins.WSPluginManager;
import com.talnoro.a3.a3utils.wsplugins.WSExtension;
import com.talnoro.tags.DefaultTagDataStore;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * WS-Addressing headers written into a SOAP message and read back into an extension.
 */
class WSAddressingExtensionTest {

    /**
     * Namespace URI for the namespace-aware lookups below; an element with the same local name in
     * another namespace is not matched.
     */
    private static final String WSA = "http://www.w3.org/2005/08/addressing";

    /**
     * Returns the trimmed text of the first descendant with this local name. If there is none,
     * item(0) is null and the call throws NullPointerException.
     */
    private static String header(Element soapHeader, String name) {
        return soapHeader.getElementsByTagNameNS(WSA, name).item(0).getTextContent().trim();
    }

    /**
     * All three values go into the extension's saved state, which is what compileSOAPMessage
     * receives.
     */
    private static NodeProcessorExtension extension(String replyTo) {
        NodeProcessorExtension extension = new NodeProcessorExtension(WSAddressingPlugin.WS_ADDRESSING_ID);
        extension.saveState().set(WSAddressingExtension.WS_ADDRESSING_TO, "http://example.org/svc");
        extension.saveState().set(WSAddressingExtension.WS_ADDRESSING_ACTION, "urn:getQuote");
        extension.saveState().set(WSAddressingExtension.WS_ADDRESSING_REPLY_TO, replyTo);
        return extension;
    }

    /** Compiles a new SOAP message through the extension and returns its SOAP header. */
    private static Element compiledHeader(WSExtension wsa, NodeProcessorExtension extension) throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        // The first argument is null and the session's tag store is empty, so no tag values are
        // available while compiling.
        wsa.compileSOAPMessage(null, message, new NodeProcessorSession(new DefaultTagDataStore(), null), extension.saveState());
        return message.getSOAPHeader();
    }

    @Test
    void headersAreAddedToTheMessageAndReadBack() throws Exception {
        NodeProcessorExtension extension = extension("http://example.org/client");
        WSExtension wsa = WSPluginManager.getInstance().createInstance(extension);

        Element soapHeader = compiledHeader(wsa, extension);
        assertEquals("http://example.org/svc", header(soapHeader, "To"));
        assertEquals("urn:getQuote", header(soapHeader, "Action"));
        // ReplyTo wraps a nested Address element, so the search starts from the ReplyTo element
        // instead of the whole header.
        assertEquals("http://example.org/client", header((Element) soapHeader.getElementsByTagNameNS(WSA, "ReplyTo").item(0), "Address"));

        NodeProcessorExtension read = new NodeProcessorExtension(WSAddressingPlugin.WS_ADDRESSING_ID);
        // The target extension starts with no state, so every value asserted next must have come
        // from the header.
        wsa.applyChangesForContent(read, soapHeader);
        assertEquals("urn:getQuote", read.saveState().getString(WSAddressingExtension.WS_ADDRESSING_ACTION));
        assertEquals("http://example.org/svc", read.saveState().getString(WSAddressingExtension.WS_ADDRESSING_TO));
        assertEquals("http://example.org/client", read.saveState().getString(WSAddressingExtension.WS_ADDRESSING_REPLY_TO));
    }

    @Test
    void anEmptyReplyToGivesTheAnonymousAddress() throws Exception {
        NodeProcessorExtension extension = extension("");
        WSExtension wsa = WSPluginManager.getInstance().createInstance(extension);

        Element soapHeader = compiledHeader(wsa, extension);
        // An empty ReplyTo string is written as the namespace URI plus /anonymous, not as an empty
        // Address.
        assertEquals(WSA + "/anonymous", header((Element) soapHeader.getElementsByTagNameNS(WSA, "ReplyTo").item(0), "Address"));
    }
}
