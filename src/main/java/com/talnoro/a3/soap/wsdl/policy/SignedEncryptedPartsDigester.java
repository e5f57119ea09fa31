/*
 * Converts a SignedEncryptedParts assertion into one config. The initiator gets a body-signing or
 * body-encryption action, the recipient a signature-validation or decryption action, chosen by
 * whether it is a SignedParts assertion.
 */
package com.talnoro.a3.soap.wsdl.policy;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.DecryptionTokenModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.EncryptionTokenModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.MessagePartsUserModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.NamedTokenModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.SignatureTokenModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.ValidateSignatureTokenModel;
import com.talnoro.config.SimpleXMLConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.wss4j.policy.model.AbstractSecuredParts;
import org.apache.wss4j.policy.model.AbstractSecurityAssertion;
import org.apache.wss4j.policy.model.Header;
import org.apache.wss4j.policy.model.SignedParts;

class SignedEncryptedPartsDigester extends SingleAssertionDigester<AbstractSecuredParts> {

	protected SignedEncryptedPartsDigester(SecurityPolicyDigesterImpl digester) {
		super(AbstractSecuredParts.class, digester);
	}

	@Override
	public List<SimpleXMLConfig> processInitiator(AbstractSecurityAssertion policy) {
		AbstractSecuredParts parts = getInitialToken(policy);
		// Being SignedParts picks the model and the type name together. A signed-parts assertion
		// always gives SignatureTokenModel with "signBody"; anything else gives
		// EncryptionTokenModel with "encryptBody".
		MessagePartsUserModel model = (parts instanceof SignedParts) ? new SignatureTokenModel() : new EncryptionTokenModel();
		String type = (parts instanceof SignedParts) ? "signBody" : "encryptBody";
		model.getMessageParts().setDoBody(parts.isBody());
		List<String> addressingItems = getAddressingParts(parts);
		model.getMessageParts().setAddressingItems(addressingItems);
		// Addressing is switched on unconditionally, even when no addressing headers were
		// collected and the item list is empty.
		model.getMessageParts().setDoAddressing(true);
		return Collections.singletonList(getConfig(model, type));
	}

	private List<String> getAddressingParts(AbstractSecuredParts parts) {
		List<String> addressingItems = new ArrayList<>();
		for(Header header : parts.getHeaders()) {
			// only headers in the 2005/08 WS-Addressing namespace are collected
			if(header.getNamespace().equals("http://www.w3.org/2005/08/addressing")) {
				// Only the header's local name is kept; for example, a To header in that namespace
				// adds "To".
				addressingItems.add(header.getName());
			}
		}
		return addressingItems;
	}

	@Override
	public List<SimpleXMLConfig> processRecipient(AbstractSecurityAssertion policy) {
		AbstractSecuredParts parts = getInitialToken(policy);
		// The recipient model gets no message-part settings; only the choice between signed and
		// encrypted is carried over.
		NamedTokenModel model = (parts instanceof SignedParts) ? new ValidateSignatureTokenModel() : new DecryptionTokenModel();
		String type = (parts instanceof SignedParts) ? "validateSignature" : "decrypt";
		return Collections.singletonList(getConfig(model, type));
	}



}
