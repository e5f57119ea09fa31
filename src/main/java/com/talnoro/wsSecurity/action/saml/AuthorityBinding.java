package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Where and how an authority can be asked for more about a subject.
 */
public class AuthorityBinding {
    private QName kind;
    private String location;
    private String protocol;

    /** @return the kind of query the authority answers, such as samlp:AttributeQuery */
    public QName getKind() {
        return kind;
    }

    public void setKind(QName kind) {
        this.kind = kind;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /** @return the URI of the protocol binding */
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return location;
    }

    void save(Config c) {
        SAMLUtils.saveQName(c, "kind", kind); //$NON-NLS-1$
        c.set("location", location); //$NON-NLS-1$
        c.set("protocol", protocol); //$NON-NLS-1$
    }

    void restore(Config c) {
        kind = SAMLUtils.restoreQName(c, "kind"); //$NON-NLS-1$
        location = c.getString("location", null); //$NON-NLS-1$
        protocol = c.getString("protocol", null); //$NON-NLS-1$
    }

    Element toElement(Document doc) {
        Element e = SAMLUtils.create(doc, "AuthorityBinding"); //$NON-NLS-1$
        SAMLUtils.setQNameAttr(e, "AuthorityKind", kind); //$NON-NLS-1$
        SAMLUtils.setAttr(e, "Location", location); //$NON-NLS-1$
        SAMLUtils.setAttr(e, "Binding", protocol); //$NON-NLS-1$
        return e;
    }
}
