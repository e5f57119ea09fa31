package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.soap.wsdl.WSDLConstants;

/**
 * Takes the WSDL operations bound as RPC-encoded (style and use "rpc|encoded").
 */
public class RPCEncodedSchemaSupport extends SOAPSchemaPropertySupport {

    @Override
    protected boolean matchesStyleAndUse(String styleAndUse) {
        return WSDLConstants.RPC_ENCODED_SOAP_MESSAGE.equals(styleAndUse);
    }
}
