package com.talnoro.wsSecurity.action.saml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Says that the assertion must not be cached.
 */
public class DoNotCacheCondition extends Condition {

    @Override
    Element toElement(Document doc) {
        return SAMLUtils.create(doc, "DoNotCacheCondition"); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return "DoNotCache"; //$NON-NLS-1$
    }
}
