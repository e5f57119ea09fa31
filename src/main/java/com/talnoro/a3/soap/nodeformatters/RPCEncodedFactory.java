/*
 * Maps the ID "rpc", which SOAPUtils.getFormatter returns for RPC-encoded operations, to a new
 * RPCEncodedNodeFormatter per call.
 */
package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;

/**
 * Creates the RPC-encoded SOAP formatter.
 */
public class RPCEncodedFactory extends SOAPNodeProcessorFactory {

    public static final String ID = "rpc";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public INodeProcessor createNodeFormatterInstance(INodeProcessorConfiguration config) {
        // Nothing is shared between calls.
        return new RPCEncodedNodeFormatter(config);
    }
}
