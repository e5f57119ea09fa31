/*
 * Holds a subject's name, name qualifier and format. save and restore move these to and from a
 * Config, storing the format only when set. toElement writes a saml:NameIdentifier with the name
 * as text and the qualifier and format URI as attributes.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The name of a subject.
 */
public class NameIdentifier {
    /** The SAML 1.1 name identifier formats. */
    public enum Format {
        /**
         * The URI, not the constant name, goes into the Format attribute.
         */
        Unspecified("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified"), //$NON-NLS-1$
        EmailAddress("urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress"), //$NON-NLS-1$
        X509SubjectName("urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName"), //$NON-NLS-1$
        WindowsDomainQualifiedName("urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName"); //$NON-NLS-1$

        private final String uri;

        Format(String uri) {
            this.uri = uri;
        }

        public String getURI() {
            return uri;
        }
    }

    private String name;
    private String qualifier;
    private Format format;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    void save(Config c) {
        c.set("name", name); //$NON-NLS-1$
        c.set("qualifier", qualifier); //$NON-NLS-1$
        // An unset format writes nothing, and restore reads the missing key back as null.
        if (format != null) {
            c.set("format", format); //$NON-NLS-1$
        }
    }

    void restore(Config c) {
        name = c.getString("name", null); //$NON-NLS-1$
        qualifier = c.getString("qualifier", null); //$NON-NLS-1$
        format = c.getEnum(Format.class, "format", null); //$NON-NLS-1$
    }

    Element toElement(Document doc) {
        Element e = SAMLUtils.create(doc, "NameIdentifier"); //$NON-NLS-1$
        // setAttr skips null or empty values, so an unset qualifier or format leaves its attribute
        // out.
        SAMLUtils.setAttr(e, "NameQualifier", qualifier); //$NON-NLS-1$
        SAMLUtils.setAttr(e, "Format", format == null ? null : format.getURI()); //$NON-NLS-1$
        // The name is the element's text, set after the attributes.
        e.setTextContent(name);
        return e;
    }
}
