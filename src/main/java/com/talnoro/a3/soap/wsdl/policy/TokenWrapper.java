/*
 * Abstract security assertion base, constructed with a WS-SecurityPolicy version;
 * TokenWrapperDigester matches its subclasses.
 */
package com.talnoro.a3.soap.wsdl.policy;

import org.apache.wss4j.policy.SPConstants;
import org.apache.wss4j.policy.model.AbstractSecurityAssertion;

abstract class TokenWrapper extends AbstractSecurityAssertion {

    protected TokenWrapper(SPConstants.SPVersion version) {
        super(version);
    }

}
