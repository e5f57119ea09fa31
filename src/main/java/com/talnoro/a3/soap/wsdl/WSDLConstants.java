/*
 * Shared string keys and values for WSDL handling in one interface: binding and transport
 * namespace URIs, display names for binding kinds and SOAP message styles, content types, and the
 * names under which SOAP, HTTP, JMS and WSDL settings are stored as properties. Code such as
 * WSDLPartsSettings compares these values with stored property names and values, so changing a
 * literal changes which stored data is found.
 */
package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.nls.GHMessages;

public interface WSDLConstants
{
    public static final String W3C_HTTP_11_BINDING = "http://schemas.xmlsoap.org/wsdl/http/";
    public static final String W3C_MIME_BINDING = "http://schemas.xmlsoap.org/wsdl/mime/";

    /**
     * Namespace URIs for the SOAP transport attribute; a binding's transport value is compared
     * against these to tell SOAP over HTTP from SOAP over JMS.
     */
    public final static String JMS_BINDING_PREFIX = "jms";
    public final static String W3C_SOAP_OVER_HTTP_TRANSPORT = "http://schemas.xmlsoap.org/soap/http";
    public final static String W3C_SOAP_OVER_JMS_TRANSPORT = "http://www.example.org/2006/06/soap/bindings/JMS/";
    public static final String GENERIC_SOAP_OVER_JMS_TRANSPORT = "http://schemas.xmlsoap.org/soap/jms";
    
    /**
     * Takes its text from the message bundle, so its value depends on the active locale and should
     * not be stored or compared as a fixed key.
     */
    public static final String UNKNOWN_WSDL_BINDING = GHMessages.WSDLConstants_unknownBinding;
    
    /**
     * The namespace of a binding's SOAP extension elements is what separates SOAP 1.1 from SOAP
     * 1.2.
     */
    public final static String W3C_SOAP_11_VERSION = "http://schemas.xmlsoap.org/wsdl/soap/";
    public final static String W3C_SOAP_12_VERSION = "http://schemas.xmlsoap.org/wsdl/soap12/";
    
    /**
     * Display labels for the binding kinds, kept apart from the namespace URIs above.
     */
    public final static String JMS_BINDING = "JMS";
    public final static String SOAP_11_BINDING = "SOAP 1.1";
    public final static String SOAP_12_BINDING = "SOAP 1.2";
    public final static String HTTP_BINDING = "HTTP";

    /**
     * A message style is keyed as style and use joined by a pipe, for example "rpc" and "literal"
     * give "rpc|literal"; each key has a localized display name beside it.
     */
    public final static String DOCUMENT_LITERAL_SOAP_MESSAGE = "document|literal";
    public final static String DOCUMENT_LITERAL_SOAP_MESSAGE_NAME = GHMessages.WSDLConstants_documentLiteral;
    public final static String RPC_ENCODED_SOAP_MESSAGE = "rpc|encoded";
    public static final String RPC_ENCODED_SOAP_MESSAGE_NAME = GHMessages.WSDLConstants_rpcEncoded;
    public final static String RPC_LITERAL_SOAP_MESSAGE = "rpc|literal"; 
    public static final String RPC_LITERAL_SOAP_MESSAGE_NAME = GHMessages.WSDLConstants_rpcLiteral;
    
    /**
     * SOAP 1.1 messages use the first content type and SOAP 1.2 messages the second.
     */
    public final static String SOAP_11_XML_CONTENT_TYPE = "text/xml";
    public final static String SOAP_12_XML_CONTENT_TYPE = "application/soap+xml";
    
    /**
     * Three underscores. WSDLPartsSettings looks for INPUT or OUTPUT between double underscores,
     * and "a___INPUT___b" still matches there because the first ".+" also takes one underscore.
     */
    public static final String NAME_SEPARATOR = "___";
    public static final String OUTPUT = "OUTPUT";
    public static final String INPUT = "INPUT";
    public static final String FAULT = "FAULT";
    
    public static final String DIRECTION_TYPE = "directionType";
    
    public static final String ABSTRACT_OPERATIONS = "Abstract Operations";
    
    public static final String SERVICES = "Services";
    
    // property names
    
    // These are for the SOAP message property sources
    
    public static final String SOAP_CONTENT_TYPE_PROPERTY_NAME = "Content-Type";
    /**
     * Header-style names under which the SOAP message property sources expose content type,
     * action, transport and version.
     */
    public static final String SOAP_ACTION_PROPERTY_NAME = "SOAPAction";
    public static final String SOAP_TRANSPORT_PROPERTY_NAME = "SOAP Transport";
    public static final String SOAP_VERSION_PROPERTY_NAME = "SOAP Version";
    
    /**
     * Internal names differ from the header names above, for example "SoapAction" here against
     * "SOAPAction" there, so the two sets cannot be swapped.
     */
    public static final String SOAP_ACTION_INTERNAL_PROPERTY_NAME = "SoapAction";
    public static final String SOAP_12_ACTION_REQUIRE_INTERNAL_PROPERTY_NAME = "SOAPActionRequired";
    public static final String SOAP_STYLE_USE_AND_ENCODING_PROPERTY_NAME = "StyleUseAndEncoding";
    public static final String SOAP_HEADER_PROPERTY_NAME = "SoapHeader";
    public static final String HTTP_VERB_PROPERTY_NAME = "verb";
    public static final String HTTP_LOCATION_PROPERTY_NAME = "location";
    
    // These are for the WSDL property sources
    public static final String WSDL_PROPERTY = "wsdlProperty";
    
    /**
     * Joins a scope and a key into one property name; OPERATION_PROPERTY, this separator and
     * SOAP_BINDING_BODY_PARTS give "operation:parts", the name WSDLPartsSettings searches for.
     */
    public static final String PROPERTY_NAME_SEPARATOR = ":";
    
    public static final String SERVICE_PROPERTY = "service";
    public static final String PORT_PROPERTY = "port";
    public static final String PORT_NAME = "portName";
    public static final String PORT_BINDING = "portBinding";
    public static final String BINDING_PORT_TYPE = "portType";
    public static final String BINDING_PROPERTY = "binding";
    public static final String OPERATION_PROPERTY = "operation";
    
    public static final String SOAP_BINDING_NAMESPACEURI = "namespaceURI";
    public static final String SOAP_BINDING_NAMESPACEPREFIX = "namespacePrefix";
    public static final String SOAP_BINDING_ADDRESS = "address";
    public static final String SOAP_BINDING_TRANSPORT = "transport";
    /**
     * SOAP_BINDING_STYLE and SOAP_BINDING_OPERATION_STYLE share the value "style", so only the
     * surrounding scope tells binding style from operation style.
     */
    public static final String SOAP_BINDING_STYLE = "style";
    public static final String SOAP_BINDING_OPERATION_ACTION = "soapAction";
    public static final String SOAP_BINDING_OPERATION_STYLE = "style";
    public static final String SOAP_BINDING_BODY_PARTS = "parts";
    
    public static final String HTTP_BINDING_VERB = "verb";
    /**
     * Same literal as SOAP_BINDING_ADDRESS, and the location keys below share "location" too, so
     * the binding kind must be known before these keys are read.
     */
    public static final String HTTP_BINDING_ADDRESS = "address";
    public static final String HTTP_BINDING_OPERATION_LOCATION = "location";
    
    public static final String JMS_BINDING_MESSAGE_TYPE = "type";
    public static final String JMS_PORT_LOCATION = "location";
    // JNDI
    public static final String NATIVE_JMS_ADDRESS_DESTINATION_STYLE = "destinationStyle";
    public static final String NATIVE_JMS_ADDRESS_JMS_VENDOR_URI = "jmsVendorURI";
    public static final String NATIVE_JMS_ADDRESS_INITIAL_CONTEXT_FACTORY = "initialContextFactory";
    public static final String NATIVE_JMS_ADDRESS_JNDI_PROVIDER_URL = "jndiProviderURL";
    public static final String NATIVE_JMS_ADDRESS_JNDI_CONNECTION_FACTORY = "jndiConnectionFactoryName";
    public static final String NATIVE_JMS_ADDRESS_JNDI_DESTINATION = "jndiDestinationName";
    // NON JNDI
    public static final String NATIVE_JMS_ADDRESS_JMS_QUEUE = "queue";
    /**
     * Queue and topic keys address a destination directly, without JNDI.
     */
    public static final String NATIVE_JMS_ADDRESS_JMS_TOPIC = "topic";
    
    /**
     * Keys for SOAP-over-JMS settings; JMS_SOAP_SOAP_ACTION has the same value as
     * SOAP_BINDING_OPERATION_ACTION.
     */
    public static final String JMS_SOAP_DESTINATION = "destination";
    public static final String JMS_SOAP_CONNECTION_FACTORY_NAME = "connectionFactoryName";
    public static final String JMS_SOAP_CONTEXT_FACTORY_NAME = "contextFactoryName";
    public static final String JMS_SOAP_JNDI_URL = "jndiURL";
    public static final String JMS_SOAP_DELIVERY_MODE = "deliveryMode";
    public static final String JMS_SOAP_PRIORITY = "priority";
    public static final String JMS_SOAP_DESTINATION_TYPE = "destinationType";
    public static final String JMS_SOAP_TIME_TO_LIVE = "timeToLive";
    public static final String JMS_SOAP_SOAP_ACTION = "soapAction";
    
}
