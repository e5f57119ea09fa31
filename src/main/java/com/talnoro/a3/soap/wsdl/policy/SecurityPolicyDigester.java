/*
 * Public contract for reading WS-Policy from a WSDL. A caller digests a Definition first, then
 * asks for recipient or initiator config from the policy-reference elements found elsewhere in it.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.config.Config;

import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensibilityElement;

public interface SecurityPolicyDigester {
    void digest(Definition definition);

    boolean hasPolicyReference(ExtensibilityElement element);

    Config getRecipientConfig(List<ExtensibilityElement> policyReference);

    Config getInitiatorConfig(List<ExtensibilityElement> policyReference);

}
