package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;

/**
 * Creates the RPC-literal SOAP formatter: the payload is wrapped in its operation element.
 */
public class RPCLiteralFactory extends SOAPNodeProcessorFactory {

    public static final String ID = "rpc_lit";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public INodeProcessor createNodeFormatterInstance(INodeProcessorConfiguration config) {
        return new RPCNodeFormatter(config) {
        };
    }
}
