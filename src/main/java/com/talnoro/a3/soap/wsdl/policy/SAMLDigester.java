/*
 * Maps a SamlToken assertion to one initiator config of type samlAssertion. The recipient side
 * inherits the empty default.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.SAMLAssertionTokenModel;
import com.talnoro.config.SimpleXMLConfig;

import java.util.Collections;
import java.util.List;

import org.apache.wss4j.policy.model.AbstractSecurityAssertion;
import org.apache.wss4j.policy.model.SamlToken;

class SAMLDigester extends SingleAssertionDigester<SamlToken> {

    protected SAMLDigester(SecurityPolicyDigesterImpl digester) {
        super(SamlToken.class, digester);
    }

    @Override
    public List<SimpleXMLConfig> processInitiator(AbstractSecurityAssertion policy) {
        // first find the token
        getInitialToken(policy);
        // The model is built with its defaults, so none of the SamlToken's own settings reach the
        // config. Only the assertion's type decides that this config is produced.
        SAMLAssertionTokenModel model = new SAMLAssertionTokenModel();
        return Collections.singletonList(getConfig(model, "samlAssertion"));
    }


}
