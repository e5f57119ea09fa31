package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.soap.wsdl.WSDLConstants;

/**
 * Takes the WSDL operations bound as RPC-literal (style and use "rpc|literal").
 */
public class RPCLiteralSchemaSupport extends SOAPSchemaPropertySupport {

    @Override
    protected boolean matchesStyleAndUse(String styleAndUse) {
        return WSDLConstants.RPC_LITERAL_SOAP_MESSAGE.equals(styleAndUse);
    }
}
