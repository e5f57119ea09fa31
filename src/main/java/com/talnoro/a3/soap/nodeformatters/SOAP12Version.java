/*
 * Supplies the SOAP 1.2 protocol name and envelope namespace to SOAPVersion through one shared
 * INSTANCE.
 */
package com.talnoro.a3.soap.nodeformatters;

public class SOAP12Version extends SOAPVersion{

	public final static SOAPVersion INSTANCE = new SOAP12Version();

	@Override
	protected String getSOAPProtocol() {
		return javax.xml.soap.SOAPConstants.SOAP_1_2_PROTOCOL;
	}

	@Override
	public String getSOAPNamespace() {
		return "http://www.w3.org/2003/05/soap-envelope";
	}

}
