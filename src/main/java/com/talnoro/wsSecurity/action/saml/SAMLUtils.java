package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Helpers for SAML 1.1 assertions: XML text, and the checks a signing action makes.
 */
public final class SAMLUtils {
    /** The SAML 1.x assertion namespace. */
    public static final String SAML_NS = "urn:oasis:names:tc:SAML:1.0:assertion"; //$NON-NLS-1$
    static final String PREFIX = "saml:"; //$NON-NLS-1$

    private SAMLUtils() {
    }

    /**
     * @return the element that the XML text holds, in a new document
     */
    public static Element stringToElement(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * @return the element as XML text without declaration
     */
    public static String elementToString(Element element) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(element), new StreamResult(w));
        return w.toString();
    }

    /**
     * @return whether a subject of the assertion is confirmed by sender-vouches
     */
    public static boolean isSenderVouches(Assertion assertion) {
        for (SubjectStatement s : subjects(assertion)) {
            if (s.getConfirmationMethods() != null && s.getConfirmationMethods().contains(SubjectStatement.ConfirmationMethod.SenderVouches)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether a subject of the assertion carries a key from a key store
     */
    public static boolean subjectHoldsKey(Assertion assertion) {
        for (SubjectStatement s : subjects(assertion)) {
            if (s.getKeystoreName() != null) {
                return true;
            }
        }
        return false;
    }

    private static List<SubjectStatement> subjects(Assertion assertion) {
        List<SubjectStatement> ret = new ArrayList<>();
        if (assertion.getStatements() != null) {
            for (Statement s : assertion.getStatements()) {
                if (s instanceof SubjectStatement) {
                    ret.add((SubjectStatement) s);
                }
            }
        }
        return ret;
    }

    static Element create(Document doc, String localName) {
        return doc.createElementNS(SAML_NS, PREFIX + localName);
    }

    static Element addText(Element parent, String localName, String text) {
        Element e = create(parent.getOwnerDocument(), localName);
        e.setTextContent(text);
        parent.appendChild(e);
        return e;
    }

    static void setAttr(Element e, String name, String value) {
        if (value != null && !value.isEmpty()) {
            e.setAttributeNS(null, name, value);
        }
    }

    /** @return a new child of the given name, added to the config */
    static Config addChild(Config config, String name) {
        Config c = config.createNew(name);
        config.addChild(c);
        return c;
    }

    /** Writes the strings as children of the given name, each with its text. */
    static void saveStrings(Config config, String name, Collection<String> values) {
        if (values != null) {
            for (String v : values) {
                addChild(config, name).setTextValue(v);
            }
        }
    }

    static List<String> restoreStrings(Config config, String name) {
        List<String> ret = new ArrayList<>();
        for (Config c : config.getChildrenCalled(name)) {
            ret.add(c.getTextValue());
        }
        return ret;
    }

    /** Writes the element as the text of a child of the given name. */
    static void saveElement(Config config, String name, Element element) {
        if (element != null) {
            try {
                addChild(config, name).setTextValue(elementToString(element));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Element restoreElement(Config config, String name) {
        Config c = config.getChild(name);
        if (c == null || c.getTextValue() == null) {
            return null;
        }
        try {
            return stringToElement(c.getTextValue());
        } catch (Exception e) {
            return null;
        }
    }

    static void saveQName(Config config, String prefix, javax.xml.namespace.QName name) {
        if (name != null) {
            config.set(prefix + "Local", name.getLocalPart()); //$NON-NLS-1$
            config.set(prefix + "NS", name.getNamespaceURI()); //$NON-NLS-1$
            config.set(prefix + "Prefix", name.getPrefix()); //$NON-NLS-1$
        }
    }

    static javax.xml.namespace.QName restoreQName(Config config, String prefix) {
        String local = config.getString(prefix + "Local", null); //$NON-NLS-1$
        return local == null ? null
                : new javax.xml.namespace.QName(config.getString(prefix + "NS", ""), local, config.getString(prefix + "Prefix", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * Gives the element a qualified-name attribute, declaring its namespace on the element. A
     * prefixed attribute name takes the namespace that its prefix has on the element.
     */
    static void setQNameAttr(Element e, String attr, javax.xml.namespace.QName name) {
        if (name == null) {
            return;
        }
        String attrNS = attr.indexOf(':') < 0 ? null : e.lookupNamespaceURI(attr.substring(0, attr.indexOf(':')));
        if (name.getNamespaceURI() == null || name.getNamespaceURI().isEmpty()) {
            e.setAttributeNS(attrNS, attr, name.getLocalPart());
        } else {
            String p = name.getPrefix() == null || name.getPrefix().isEmpty() ? "ns" : name.getPrefix(); //$NON-NLS-1$
            e.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + p, name.getNamespaceURI()); //$NON-NLS-1$ //$NON-NLS-2$
            e.setAttributeNS(attrNS, attr, p + ":" + name.getLocalPart()); //$NON-NLS-1$
        }
    }
}
