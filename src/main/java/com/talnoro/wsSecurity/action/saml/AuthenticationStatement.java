/*
 * Adds to the subject statement the authentication method, the subject's IP and DNS address, and
 * authority bindings. save and restore handle the subject part through the superclass first, then
 * the method, the addresses and one "authorityBinding" child per binding. toElement builds
 * saml:AuthenticationStatement with the Subject, the method URI, the instant of building, an
 * optional SubjectLocality and then the bindings in list order. The method falls back to
 * Unspecified when none is set.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * States that a subject was authenticated, by which method and from where.
 */
public class AuthenticationStatement extends SubjectStatement {
    /** The SAML 1.x authentication methods. */
    public enum AuthenticationMethod {
        /**
         * The XML carries each constant's URI, not its name.
         */
        Password("urn:oasis:names:tc:SAML:1.0:am:password"), //$NON-NLS-1$
        Kerberos("urn:ietf:rfc:1510"), //$NON-NLS-1$
        SecureRemotePassword("urn:ietf:rfc:2945"), //$NON-NLS-1$
        HardwareToken("urn:oasis:names:tc:SAML:1.0:am:HardwareToken"), //$NON-NLS-1$
        SSL_TLS_ClientAuthentication("urn:ietf:rfc:2246"), //$NON-NLS-1$
        X509PublicKey("urn:oasis:names:tc:SAML:1.0:am:X509-PKI"), //$NON-NLS-1$
        PGPPublicKey("urn:oasis:names:tc:SAML:1.0:am:PGP"), //$NON-NLS-1$
        SPKIPublicKey("urn:oasis:names:tc:SAML:1.0:am:SPKI"), //$NON-NLS-1$
        XKMSPublicKey("urn:oasis:names:tc:SAML:1.0:am:XKMS"), //$NON-NLS-1$
        XMLDigitalSignature("urn:ietf:rfc:3075"), //$NON-NLS-1$
        Unspecified("urn:oasis:names:tc:SAML:1.0:am:unspecified"); //$NON-NLS-1$

        private final String uri;

        AuthenticationMethod(String uri) {
            this.uri = uri;
        }

        public String getURI() {
            return uri;
        }
    }

    private AuthenticationMethod authenticationMethod;
    private String ipAddress;
    private String dnsAddress;
    private Collection<AuthorityBinding> authorityBindings = new ArrayList<>();

    public AuthenticationMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(AuthenticationMethod authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDnsAddress() {
        return dnsAddress;
    }

    public void setDnsAddress(String dnsAddress) {
        this.dnsAddress = dnsAddress;
    }

    public Collection<AuthorityBinding> getAuthorityBindings() {
        return authorityBindings;
    }

    public void setAuthorityBindings(Collection<AuthorityBinding> authorityBindings) {
        this.authorityBindings = authorityBindings;
    }

    @Override
    void save(Config c) {
        super.save(c);
        if (authenticationMethod != null) {
            // The method is written only when set; restore then reads a missing key as null.
            c.set("method", authenticationMethod); //$NON-NLS-1$
        }
        c.set("ipAddress", ipAddress); //$NON-NLS-1$
        c.set("dnsAddress", dnsAddress); //$NON-NLS-1$
        if (authorityBindings != null) {
            for (AuthorityBinding b : authorityBindings) {
                b.save(SAMLUtils.addChild(c, "authorityBinding")); //$NON-NLS-1$
            }
        }
    }

    @Override
    void restore(Config c) {
        super.restore(c);
        authenticationMethod = c.getEnum(AuthenticationMethod.class, "method", null); //$NON-NLS-1$
        ipAddress = c.getString("ipAddress", null); //$NON-NLS-1$
        dnsAddress = c.getString("dnsAddress", null); //$NON-NLS-1$
        // A fresh list, so restoring does not add to bindings already held.
        authorityBindings = new ArrayList<>();
        for (Config bc : c.getChildrenCalled("authorityBinding")) { //$NON-NLS-1$
            AuthorityBinding b = new AuthorityBinding();
            b.restore(bc);
            authorityBindings.add(b);
        }
    }

    @Override
    Element toElement(Document doc, WSSecurityActionProcessor processor) throws WSSecurityException {
        Element e = createWithSubject(doc, "AuthenticationStatement", processor); //$NON-NLS-1$
        // A null method is written as the Unspecified URI rather than omitted.
        e.setAttributeNS(null, "AuthenticationMethod", (authenticationMethod == null ? AuthenticationMethod.Unspecified : authenticationMethod).getURI()); //$NON-NLS-1$
        // Taken when the element is built, not when saved, so each call writes a new ISO-8601 UTC
        // instant.
        e.setAttributeNS(null, "AuthenticationInstant", Instant.now().toString()); //$NON-NLS-1$
        // && binds tighter than ||, so the locality appears when either address is non-empty. E.g.
        // ipAddress "" and dnsAddress "host" give a SubjectLocality with only DNSAddress, because
        // setAttr skips the empty one.
        if (ipAddress != null && !ipAddress.isEmpty() || dnsAddress != null && !dnsAddress.isEmpty()) {
            Element locality = SAMLUtils.create(doc, "SubjectLocality"); //$NON-NLS-1$
            SAMLUtils.setAttr(locality, "IPAddress", ipAddress); //$NON-NLS-1$
            SAMLUtils.setAttr(locality, "DNSAddress", dnsAddress); //$NON-NLS-1$
            e.appendChild(locality);
        }
        if (authorityBindings != null) {
            for (AuthorityBinding b : authorityBindings) {
                // Bindings come after the locality, in list order.
                e.appendChild(b.toElement(doc));
            }
        }
        return e;
    }
}
