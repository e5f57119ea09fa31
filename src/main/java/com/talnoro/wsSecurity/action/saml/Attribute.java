/*
 * Holds one SAML attribute (name, namespace, value type and values) and moves it between two
 * forms: a Config tree through save and restore, and a saml:Attribute element through toElement.
 * restore reads back exactly the keys that save writes ("name", "namespace", the "type" QName keys
 * and the "value" children), so the two must change together. toElement writes one AttributeValue
 * per value and, when a type is set, tags each value with xsi:type.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named attribute of a subject, with its values and their schema type.
 */
public class Attribute {
    private String name;
    private String namespace;
    private QName type;
    /**
     * Starts empty but setValues may make it null; save and toElement both tolerate null by
     * writing no values.
     */
    private Collection<String> values = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /** @return the xsi:type of the values, or null */
    public QName getType() {
        return type;
    }

    public void setType(QName type) {
        this.type = type;
    }

    public Collection<String> getValues() {
        return values;
    }

    public void setValues(Collection<String> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return name;
    }

    void save(Config c) {
        c.set("name", name); //$NON-NLS-1$
        c.set("namespace", namespace); //$NON-NLS-1$
        // saveQName writes nothing for a null type, and restoreQName returns null when typeLocal
        // is missing, so an unset type survives a round trip as null.
        SAMLUtils.saveQName(c, "type", type); //$NON-NLS-1$
        SAMLUtils.saveStrings(c, "value", values); //$NON-NLS-1$
    }

    void restore(Config c) {
        name = c.getString("name", null); //$NON-NLS-1$
        namespace = c.getString("namespace", null); //$NON-NLS-1$
        type = SAMLUtils.restoreQName(c, "type"); //$NON-NLS-1$
        // restore always installs a new list, empty when no "value" children exist.
        values = SAMLUtils.restoreStrings(c, "value"); //$NON-NLS-1$
    }

    Element toElement(Document doc) {
        Element e = SAMLUtils.create(doc, "Attribute"); //$NON-NLS-1$
        // setAttr skips null or empty values, so an unnamed attribute gets no AttributeName at
        // all.
        SAMLUtils.setAttr(e, "AttributeName", name); //$NON-NLS-1$
        SAMLUtils.setAttr(e, "AttributeNamespace", namespace); //$NON-NLS-1$
        if (values != null) {
            for (String v : values) {
                Element value = SAMLUtils.addText(e, "AttributeValue", v); //$NON-NLS-1$
                if (type != null) {
                    // The xsi prefix must be declared before setQNameAttr runs, because it
                    // resolves the "xsi" prefix on this element to find the attribute's namespace.
                    value.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    SAMLUtils.setQNameAttr(value, "xsi:type", type); //$NON-NLS-1$
                }
            }
        }
        return e;
    }
}
