/*
 * Supplies the SOAP 1.1 protocol name and envelope namespace to SOAPVersion through one shared
 * INSTANCE.
 */
package com.talnoro.a3.soap.nodeformatters;

public class SOAP11Version extends SOAPVersion{

	public final static SOAPVersion INSTANCE = new SOAP11Version();

	@Override
	protected String getSOAPProtocol() {
		return "SOAP 1.1 Protocol";
	}

	@Override
	public String getSOAPNamespace() {
		return "http://schemas.xmlsoap.org/soap/envelope/";
	}

}
