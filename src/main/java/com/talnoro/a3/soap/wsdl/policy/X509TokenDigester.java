/*
 * Turns a WSS4J X509Token policy assertion into one "binary" token configuration, recognising the
 * assertion by its type alone.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.BinaryTokenModel;
import com.talnoro.config.SimpleXMLConfig;

import java.util.Collections;
import java.util.List;

import org.apache.wss4j.policy.model.AbstractSecurityAssertion;
import org.apache.wss4j.policy.model.X509Token;

class X509TokenDigester extends SingleAssertionDigester<X509Token>
{

    protected X509TokenDigester(SecurityPolicyDigesterImpl digester)
    {
        super(X509Token.class, digester);
    }

    @Override
    public List<SimpleXMLConfig> processInitiator(AbstractSecurityAssertion policy)
    {
        // Nothing is read from the policy, so the model keeps its defaults whatever the X509Token
        // specifies.
        BinaryTokenModel model = new BinaryTokenModel();
        return Collections.singletonList(getConfig(model, "binary"));
    }
}
