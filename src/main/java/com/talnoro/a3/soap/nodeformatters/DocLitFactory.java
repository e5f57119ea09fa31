package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;

/**
 * Creates the document-literal SOAP formatter: the payload's children become the body content
 * as they are.
 */
public class DocLitFactory extends SOAPNodeProcessorFactory {

    public static final String ID = "doc_lit";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public INodeProcessor createNodeFormatterInstance(INodeProcessorConfiguration config) {
        return new SOAPMessageNodeFormatter(config) {
        };
    }
}
