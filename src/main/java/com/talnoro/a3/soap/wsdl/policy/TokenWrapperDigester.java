/*
 * Handles TokenWrapper assertions by passing the same assertion back to SecurityPolicyDigesterImpl
 * for the requested side. SecurityPolicyDigesterImpl offers it to every registered digester and
 * returns their combined configs.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.config.SimpleXMLConfig;

import java.util.List;

import org.apache.wss4j.policy.model.AbstractSecurityAssertion;

class TokenWrapperDigester extends SingleAssertionDigester<TokenWrapper> {

    protected TokenWrapperDigester(SecurityPolicyDigesterImpl digester) {
        super(TokenWrapper.class, digester);
    }

    @Override
    public List<SimpleXMLConfig> processInitiator(AbstractSecurityAssertion policy) {
        return this.policyDigester.getInitiatorConfig(policy);
    }

    @Override
    public List<SimpleXMLConfig> processRecipient(AbstractSecurityAssertion policy) {
        return this.policyDigester.getRecipientConfig(policy);
    }

}
