/*
 * Turns a WSS4J UsernameToken policy assertion into one "user" token configuration. It copies
 * whether the password is hashed, and whether a nonce and a creation time are required, into a
 * UserTokenModel.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.UserTokenModel;
import com.talnoro.config.SimpleXMLConfig;

import java.util.Collections;
import java.util.List;

import org.apache.wss4j.policy.model.AbstractSecurityAssertion;
import org.apache.wss4j.policy.model.UsernameToken;

class UsernameDigester extends SingleAssertionDigester<UsernameToken>
{
    protected UsernameDigester(SecurityPolicyDigesterImpl digester)
    {
        super(UsernameToken.class, digester);
    }

    @Override
    public List<SimpleXMLConfig> processInitiator(AbstractSecurityAssertion policy)
    {
        UsernameToken initialToken = getInitialToken(policy);
        UserTokenModel model = new UserTokenModel();
        // Only the HashPassword type marks the token as digested; any other password type, or
        // none, leaves it plain.
        model.setDigested(initialToken.getPasswordType() == UsernameToken.PasswordType.HashPassword);
        model.setNonced(initialToken.isNonce());
        model.setCreated(initialToken.isCreated());
        
        return Collections.singletonList(getConfig(model, "user"));
    }
}
