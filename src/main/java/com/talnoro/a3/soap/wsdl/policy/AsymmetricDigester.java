/*
 * Turns an AsymmetricBinding assertion into initiator-side configs. The recipient side inherits
 * the empty default.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.config.SimpleXMLConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.wss4j.policy.model.AbstractSecurityAssertion;
import org.apache.wss4j.policy.model.AsymmetricBinding;

class AsymmetricDigester extends SingleAssertionDigester<AsymmetricBinding> {

    protected AsymmetricDigester(SecurityPolicyDigesterImpl digester) {
        super(AsymmetricBinding.class, digester);
    }

    @Override
    public List<SimpleXMLConfig> processInitiator(AbstractSecurityAssertion policy) {
        // first find the token
        List<SimpleXMLConfig> retval = new ArrayList<>();
        AsymmetricBinding binding = getInitialToken(policy);
        // When the binding asks for a timestamp, its config is added first, so it comes before any
        // token configs in the result.
        if(binding.isIncludeTimestamp()) {
            retval.add(getTimestamp());
        }
        if(binding.getInitiatorToken() != null) {
            // The initiator token is handed back to the main digester, which offers it to every
            // registered digester and keeps what the matching ones return.
            retval.addAll(policyDigester.getInitiatorConfig(binding.getInitiatorToken()));
        }
        return retval;

    }


}
