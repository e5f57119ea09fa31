/*
 * Shared string keys, namespace URIs, prefixed attribute names and one QName used across the SOAP
 * support; interface fields are implicitly public, static and final. The version preference key
 * and the preference default set in SOAPPlugin tie these values to stored settings.
 */
package com.talnoro.a3.soap;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.xml.QName;

public interface SOAPConstants {

	String XSD_URI="http://www.w3.org/2001/XMLSchema";  //$NON-NLS-1$
	String ENCODING_URI = "http://schemas.xmlsoap.org/soap/encoding/"; //$NON-NLS-1$
	/**
	 * Same key string as SOAP_VERSION_CONFIG. The value stored under it is an envelope URI:
	 * SOAPPlugin defaults it to SOAP_11_URI.
	 */
	String SOAP_VERSION_PREFERENCE = "soapVersion"; //$NON-NLS-1$
	
	String SOAP_11_URI = "http://schemas.xmlsoap.org/soap/envelope/"; //$NON-NLS-1$
	String SOAP_12_WORKING_DRAFT_URI = "http://www.w3.org/2001/12/soap-envelope"; //$NON-NLS-1$
	String SOAP_12_URI = "http://www.w3.org/2003/05/soap-envelope"; //$NON-NLS-1$
	
	String SOAP_11_STRING = "SOAP 1.1"; //$NON-NLS-1$
	String SOAP_12_STRING = "SOAP 1.2"; //$NON-NLS-1$
	
	String SOAP_UI_TITLE = "SOAP"; //$NON-NLS-1$
	String SOAP_UI_DESCRIPTION = GHMessages.SOAPConstants_manageSoapMsgSet;
	String SOAP_MESSAGE_PROCESSOR_EXTENSION_ID = "soap.message"; //$NON-NLS-1$
	String SOAP_VERSION_CONFIG = "soapVersion"; //$NON-NLS-1$
	
	/**
	 * Holds the same string as SOAP_12_URI.
	 */
	String SOAP_12_ENV_URI = "http://www.w3.org/2003/05/soap-envelope"; //$NON-NLS-1$
	String SOAP_12_ENC_URI = "http://www.w3.org/2003/05/soap-encoding"; //$NON-NLS-1$
	String SOAP_12_RPC_URI = "http://www.w3.org/2003/05/soap-rpc"; //$NON-NLS-1$
	String SOAP_12_REP_URI = "http://www.w3.org/2004/08/representation"; //$NON-NLS-1$
	String SOAP_12_XOP_URI = "http://www.w3.org/2004/08/xop/include"; //$NON-NLS-1$
	String SOAP_12_XMIME_URI = "http://www.w3.org/2004/11/xmlmime"; //$NON-NLS-1$
	
	
	final String SOAP_ENCODED_ARRAY_TYPE_ATTRIBUTE = "soapenc:arrayType";
	final String SOAP_ENCODED_ARRAY_ATTRIBUTE = "soapenc:Array";
	
	String SOAP_ENCODED_NAMESPACE = "http://schemas.xmlsoap.org/soap/encoding/"; //$NON-NLS-1$
	String SOAP_ENCODED_WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/"; //$NON-NLS-1$
	
	
	/**
	 * Built once, when the interface is initialized, with an empty first argument and the prefixed
	 * name as the second.
	 */
	QName SOAP_ENCODED_WSDL_ARRAY_TYPE = new QName("", "wsdl:arrayType"); //$NON-NLS-1$

	String SOAP_ENCODED_NAMESPACE_DEC = "xmlns:soapenc"; //$NON-NLS-1$
	String SOAP_ENVELOPE_ENCODINGSYPTE_NAMESPACE_DEC = "soapenv:encodingStyle"; //$NON-NLS-1$

}
