package com.talnoro.a3.soap.soapheader;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The SOAP header extension at run time. Its saved state is the header message node (a message
 * with one XML child whose root element wraps the header entries); compiling the message puts
 * those entries into the SOAP Header.
 */
public class SOAPHeader {

    /**
     * Compiles the header node held in config (field actions and tags resolved through the
     * session) and appends the children of its root element to the message's SOAP Header.
     */
    public void compileSOAPMessage(SOAPFactory factory, SOAPMessage message, NodeProcessorSession session, Config config,
            MessageFieldNode bodyNode) throws Exception {
        String xml = compileHeaderXML(config, bodyNode, session);
        if (StringUtils.isBlank(xml)) {
            return;
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element wrapper = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();

        javax.xml.soap.SOAPHeader header = message.getSOAPHeader();
        if (header == null) {
            header = message.getSOAPPart().getEnvelope().addHeader();
        }
        // Namespace declarations of the wrapper stay in scope for the entries (QName values
        // included), so they move onto the Header element.
        NamedNodeMap attributes = wrapper.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            if (attr.getName().startsWith("xmlns")) {
                header.setAttribute(attr.getName(), attr.getValue());
            }
        }
        NodeList entries = wrapper.getChildNodes();
        for (int i = 0; i < entries.getLength(); i++) {
            Node entry = entries.item(i);
            if (entry.getNodeType() == Node.ELEMENT_NODE) {
                header.appendChild(header.getOwnerDocument().importNode(entry, true));
            }
        }
    }

    /**
     * @return the tags used by the header node saved in config.
     */
    public static Set<String> getTags(Config config) {
        MessageFieldNode node = restoreHeaderNode(config, null);
        if (node == null) {
            return new HashSet<String>();
        }
        return new HashSet<String>(Arrays.asList(MessageActionUtils.getTags(false, node)));
    }

    /**
     * Runs the field actions of the header node in config and returns the XML of its content
     * child, or null when no header is saved.
     */
    static String compileHeaderXML(Config config, MessageFieldNode factoryNode, NodeProcessorSession session) {
        MessageFieldNode node = restoreHeaderNode(config, factoryNode);
        if (node == null) {
            return null;
        }
        FieldActionProcessingContext context = new DefaultFieldActionProcessingContext(session.getTagDataStore());
        context.setActionFlag(FieldActionCategory.VALUE, true);
        MessageFieldNode processed = MessageProcessingUtils.processFieldActions(node, context, session, new ActionResultList());
        if (processed.getChildCount() == 0) {
            return null;
        }
        return processed.getChild(0).getExpression();
    }

    /**
     * Returns null when config holds no saved node.
     */
    static MessageFieldNode restoreHeaderNode(Config config, MessageFieldNode factoryNode) {
        if (config == null || !config.isNotEmpty()) {
            return null;
        }
        MessageFieldNode node = factoryNode == null ? MessageFieldNodes.create() : factoryNode.createNewNode();
        MessageFieldNodeConfigSerializer.restoreState(node, config);
        return node;
    }
}
