/*
 * Holds one SAML 1.x authorization action: free text plus an optional namespace URI from a fixed
 * set of four. It round-trips through a Config under the keys data and namespace. toElement
 * renders it as an Action element whose text is the data and whose Namespace attribute carries the
 * chosen URI.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An action that an authorization decision is about.
 */
public class Action {
    /** The SAML 1.x action namespaces. */
    public enum Namespace {
        RWEDC("urn:oasis:names:tc:SAML:1.0:action:rwedc"), //$NON-NLS-1$
        RWEDC_NEGATION("urn:oasis:names:tc:SAML:1.0:action:rwedc-negation"), //$NON-NLS-1$
        GHPP("urn:oasis:names:tc:SAML:1.0:action:ghpp"), //$NON-NLS-1$
        UNIX("urn:oasis:names:tc:SAML:1.0:action:unix"); //$NON-NLS-1$

        private final String uri;

        Namespace(String uri) {
            this.uri = uri;
        }

        public String getURI() {
            return uri;
        }
    }

    private String data;
    private Namespace namespace;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    @Override
    public String toString() {
        return data;
    }

    /**
     * The namespace key is written only when one is set, so restore's null default brings back an
     * unset namespace.
     */
    void save(Config c) {
        c.set("data", data); //$NON-NLS-1$
        if (namespace != null) {
            c.set("namespace", namespace); //$NON-NLS-1$
        }
    }

    void restore(Config c) {
        data = c.getString("data", null); //$NON-NLS-1$
        namespace = c.getEnum(Namespace.class, "namespace", null); //$NON-NLS-1$
    }

    /**
     * A null namespace hands null to SAMLUtils.setAttr, and a null data leaves the new element
     * without text.
     */
    Element toElement(Document doc) {
        Element e = SAMLUtils.create(doc, "Action"); //$NON-NLS-1$
        SAMLUtils.setAttr(e, "Namespace", namespace == null ? null : namespace.getURI()); //$NON-NLS-1$
        e.setTextContent(data);
        return e;
    }
}
