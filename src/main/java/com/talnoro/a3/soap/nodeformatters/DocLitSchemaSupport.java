package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.soap.wsdl.WSDLConstants;

/**
 * Takes the WSDL operations bound as document-literal (style and use "document|literal").
 */
public class DocLitSchemaSupport extends SOAPSchemaPropertySupport {

    @Override
    protected boolean matchesStyleAndUse(String styleAndUse) {
        return WSDLConstants.DOCUMENT_LITERAL_SOAP_MESSAGE.equals(styleAndUse);
    }
}
