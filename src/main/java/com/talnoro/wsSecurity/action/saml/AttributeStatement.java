/*
 * Extends the subject statement with a list of attributes. save and restore first handle the
 * subject part through the superclass, then one "attribute" child per Attribute. toElement builds
 * the saml:AttributeStatement with its Subject first and appends each attribute's element after
 * it, in list order.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * States attributes of a subject.
 */
public class AttributeStatement extends SubjectStatement {
    private Collection<Attribute> attributes = new ArrayList<>();

    public Collection<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Collection<Attribute> attributes) {
        this.attributes = attributes;
    }

    @Override
    void save(Config c) {
        super.save(c);
        if (attributes != null) {
            for (Attribute a : attributes) {
                // Each attribute gets its own child config, so their order is kept.
                a.save(SAMLUtils.addChild(c, "attribute")); //$NON-NLS-1$
            }
        }
    }

    @Override
    void restore(Config c) {
        super.restore(c);
        // restore replaces the list rather than appending, so restoring twice does not duplicate
        // attributes.
        attributes = new ArrayList<>();
        for (Config ac : c.getChildrenCalled("attribute")) { //$NON-NLS-1$
            Attribute a = new Attribute();
            a.restore(ac);
            attributes.add(a);
        }
    }

    @Override
    Element toElement(Document doc, WSSecurityActionProcessor processor) throws WSSecurityException {
        // createWithSubject already holds the Subject, so the attributes follow it.
        Element e = createWithSubject(doc, "AttributeStatement", processor); //$NON-NLS-1$
        if (attributes != null) {
            for (Attribute a : attributes) {
                e.appendChild(a.toElement(doc));
            }
        }
        return e;
    }
}
