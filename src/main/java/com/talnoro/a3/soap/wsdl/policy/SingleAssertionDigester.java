/*
 * Base for digesters that handle one assertion class. The class given to the constructor drives
 * matches and getInitialToken. The shared SecurityPolicyDigesterImpl supplies assertion lookup and
 * recursion, and getConfig wraps a token model in the named config format. Both process methods
 * default to an empty list.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.NamedTokenModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.TimestampTokenModel;
import com.talnoro.config.SimpleXMLConfig;

import java.util.Collections;
import java.util.List;

import org.apache.wss4j.policy.model.AbstractSecurityAssertion;

abstract class SingleAssertionDigester<T extends AbstractSecurityAssertion> implements AssertionDigester {
    private final Class<T> assertionType;
    protected final SecurityPolicyDigesterImpl policyDigester;

    @Override
    public List<SimpleXMLConfig> processInitiator(AbstractSecurityAssertion policy) {
        return Collections.emptyList();
    }

    @Override
    public List<SimpleXMLConfig> processRecipient(AbstractSecurityAssertion policy) {
        return Collections.emptyList();
    }

    protected SingleAssertionDigester(Class<T> assertion, SecurityPolicyDigesterImpl digester) {
        this.assertionType = assertion;
        this.policyDigester = digester;
    }

    /**
     * Returns a boolean indicating whether the specified token is of the input type.
     */
    protected final <U extends AbstractSecurityAssertion> boolean hasInitialTokenOfType(AbstractSecurityAssertion policy, Class<U> clazz) {
        if(getInitialTokenOfType(policy, clazz) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns an instance of the specified class from a policy - the type can be any AbstractSecurityAssertion subclass.
     */
    protected final <U extends AbstractSecurityAssertion> U getInitialTokenOfType(AbstractSecurityAssertion policyComponent, Class<U> clazz) {
        // getFirstSecurityAssertion returns a security assertion unchanged. For the assertions the
        // main digester passes in, this is in effect an instanceof test on the assertion itself.
        AbstractSecurityAssertion first = this.policyDigester.getFirstSecurityAssertion(policyComponent);
        if(clazz.isInstance(first)) {
            return clazz.cast(first);
        }
        return null;
    }

    /**
     * Returns an instance of the digester's target type, or null if the policy's first assertion is of another type.
     */
    protected final T getInitialToken(AbstractSecurityAssertion policy) {
        return getInitialTokenOfType(policy, this.assertionType);
    }

	@Override
	public final boolean matches(AbstractSecurityAssertion policy) {
		// The main digester calls a process method only after matches succeeds, so on that path
		// getInitialToken in a subclass does not return null.
		return hasInitialTokenOfType(policy, this.assertionType);
	}

	protected SimpleXMLConfig getTimestamp() {
	    return getConfig(new TimestampTokenModel(), "timeStamp");
	}

    protected final SimpleXMLConfig getConfig(NamedTokenModel model, String type) {
        SimpleXMLConfig config = new SimpleXMLConfig();
        // The model's state is saved into an inner config, which becomes the only child of a
        // wrapper carrying the model's name and the action type.
        model.saveState(config);
        SimpleXMLConfig wrapper = new SimpleXMLConfig();
        wrapper.set("name", model.getName());
        wrapper.set("type", type);
        wrapper.addChild(config);
        return wrapper;
    }

}
