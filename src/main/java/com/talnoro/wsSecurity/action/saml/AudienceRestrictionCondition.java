/*
 * Keeps a list of audience strings, saves each as an "audience" child, and writes each as a
 * saml:Audience text element inside saml:AudienceRestrictionCondition.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Limits the assertion to the named audiences.
 */
public class AudienceRestrictionCondition extends Condition {
    private Collection<String> names = new ArrayList<>();

    public Collection<String> getNames() {
        return names;
    }

    public void setNames(Collection<String> names) {
        this.names = names;
    }

    @Override
    public String toString() {
        // Prints "null" for a null list, otherwise e.g. "[a, b]".
        return String.valueOf(names);
    }

    @Override
    void save(Config c) {
        SAMLUtils.saveStrings(c, "audience", names); //$NON-NLS-1$
    }

    @Override
    void restore(Config c) {
        // restore always yields a new list, empty when no "audience" children exist.
        names = SAMLUtils.restoreStrings(c, "audience"); //$NON-NLS-1$
    }

    @Override
    Element toElement(Document doc) {
        Element e = SAMLUtils.create(doc, "AudienceRestrictionCondition"); //$NON-NLS-1$
        // A null list still gives an empty condition element.
        if (names != null) {
            for (String name : names) {
                SAMLUtils.addText(e, "Audience", name); //$NON-NLS-1$
            }
        }
        return e;
    }
}
