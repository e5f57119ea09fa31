/*
 * Picks a SOAP version strategy from a namespace URI and uses the subclass's protocol string to
 * create SAAJ factories and messages. Only the SOAP 1.2 envelope namespace selects SOAP12Version;
 * any other value, null included, yields SOAP11Version.
 */
package com.talnoro.a3.soap.nodeformatters;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

public abstract class SOAPVersion {
	public static SOAPVersion getStrategyInstance(String a3SoapConstantVersion) {
		if ("http://www.w3.org/2003/05/soap-envelope".equals(a3SoapConstantVersion)) {
			return SOAP12Version.INSTANCE;
		}

		return SOAP11Version.INSTANCE;
	}

	public SOAPFactory getFactory() throws SOAPException {
		return SOAPFactory.newInstance(getSOAPProtocol());
	}

	public SOAPMessage createMessage() throws SOAPException {
		return MessageFactory.newInstance(getSOAPProtocol()).createMessage();
	}

	protected abstract String getSOAPProtocol();

	public abstract String getSOAPNamespace();
}
