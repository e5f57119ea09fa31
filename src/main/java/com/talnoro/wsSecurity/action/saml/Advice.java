/*
 * Models one entry of an assertion's Advice: an assertion ID reference, a nested assertion or any
 * DOM element, chosen by type, although all three fields may be set at once. save and restore
 * carry it through a Config, with a nested assertion kept in an assertion child. toElement turns
 * it into the DOM content that Assertion.toElement places inside its Advice element.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Additional information that an assertion gives: an assertion ID reference, a whole assertion,
 * or any other element.
 */
public class Advice {
    /** What the advice holds. */
    public enum Type {
        VALUE, ASSERTION, ELEMENT
    }

    private Type type;
    private String value;
    private Assertion assertion;
    private Element element;

    public Advice() {
    }

    public Advice(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /** @return the assertion ID that a VALUE advice refers to */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Assertion getAssertion() {
        return assertion;
    }

    public void setAssertion(Assertion assertion) {
        this.assertion = assertion;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    @Override
    public String toString() {
        // The label follows type, but an ASSERTION entry without an assertion falls through to the
        // element's local name, and an entry with neither gives an empty string.
        return type == Type.VALUE ? value : type == Type.ASSERTION && assertion != null ? assertion.getIssuer()
                : element != null ? element.getLocalName() : ""; //$NON-NLS-1$
    }

    void save(Config c) {
        if (type != null) {
            c.set("type", type); //$NON-NLS-1$
        }
        // value is written whatever the type, so the text survives a change of type.
        c.set("value", value); //$NON-NLS-1$
        if (assertion != null) {
            assertion.save(SAMLUtils.addChild(c, "assertion")); //$NON-NLS-1$
        }
        SAMLUtils.saveElement(c, "element", element); //$NON-NLS-1$
    }

    void restore(Config c) {
        type = c.getEnum(Type.class, "type", null); //$NON-NLS-1$
        value = c.getString("value", null); //$NON-NLS-1$
        Config ac = c.getChild("assertion"); //$NON-NLS-1$
        // Without an assertion child, the assertion field is not reset and keeps whatever it held.
        if (ac != null) {
            assertion = new Assertion();
            assertion.restore(ac);
        }
        element = SAMLUtils.restoreElement(c, "element"); //$NON-NLS-1$
    }

    /**
     * @return the advice content, or null when it holds nothing
     */
    Element toElement(Document doc, WSSecurityActionProcessor processor) throws WSSecurityException {
        // Only the field that matches type is used. A null type, or a type whose field is null,
        // yields null, which Assertion.toElement skips.
        if (type == Type.VALUE && value != null) {
            Element e = SAMLUtils.create(doc, "AssertionIDReference"); //$NON-NLS-1$
            e.setTextContent(value);
            return e;
        } else if (type == Type.ASSERTION && assertion != null) {
            return assertion.toElement(doc, processor);
        } else if (type == Type.ELEMENT && element != null) {
            return (Element) doc.importNode(element, true);
        }
        return null;
    }
}
