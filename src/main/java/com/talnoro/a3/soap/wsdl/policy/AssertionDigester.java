/*
 * Contract for one kind of security assertion. matches decides whether it applies, and the two
 * process methods turn the assertion into configs for the initiator or the recipient side.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.config.SimpleXMLConfig;

import java.util.List;

import org.apache.wss4j.policy.model.AbstractSecurityAssertion;

interface AssertionDigester {

    boolean matches(AbstractSecurityAssertion policy);

    List<SimpleXMLConfig> processInitiator(AbstractSecurityAssertion policy);

    List<SimpleXMLConfig> processRecipient(AbstractSecurityAssertion policy);

}
