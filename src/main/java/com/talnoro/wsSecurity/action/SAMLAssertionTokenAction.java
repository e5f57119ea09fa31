/*
 * Builds the assertion element, puts it first in the Security header of this action's actor, and
 * only then signs it, so the signature covers the element as placed in the message. The
 * AssertionID becomes this action's token id, which a SignBodyAction in SAML mode refers to.
 */
package com.talnoro.wsSecurity.action;

import com.talnoro.wsSecurity.WSSecurityActionProcessor;
import com.talnoro.wsSecurity.action.saml.Assertion;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.w3c.dom.Element;

/**
 * Adds a SAML 1.x assertion to the Security header, signed when the assertion names a key store.
 */
public class SAMLAssertionTokenAction extends SecurityAction {
    private Assertion assertion;

    public Assertion getAssertion() {
        return assertion;
    }

    public void setAssertion(Assertion assertion) {
        this.assertion = assertion;
    }

    @Override
    public void apply(WSSecurityActionProcessor processor) throws WSSecurityException {
        Element e = assertion.toElement(processor.getDocument(), processor);
        WSSecurityUtil.prependChildElement(processor.getSecurityHeader(this).getSecurityHeaderElement(), e);
        assertion.sign(e, processor);
        setTokenId(e.getAttributeNS(null, "AssertionID")); //$NON-NLS-1$
    }
}
