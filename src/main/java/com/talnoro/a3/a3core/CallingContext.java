/*
 * Bundles what code calling into a transport brings with it: the transport context, a log,
 * endpoint details and an optional server execution id, on top of the SecurityContext members.
 */
package com.talnoro.a3.a3core;

import com.ibm.rational.rit.spi.common.util.Log;

/**
 * Represents the calling context of code that is reaching its way into a {@link Transport}.
 */
public interface CallingContext extends SecurityContext {

	/**
	 * Returns the transport context this caller is working against.
	 */
	public TransportContext getTransportContext();
	
	/**
	 * @return the associated {@link Log log}. The log should be guaranteed to be non-null; if necessary a {@link Log#NONE Log.NONE} instance should be returned.
	 */
	public Log getLog();
	
	/**
	 * Returns an array of endpoint details, which may be null; the exact contents are not specified but may include
	 * only the name of the endpoint, or the endpoint name combined with a description and/or type.
	 * 
	 * @return an array of endpoint details, or null
	 */
	public String[] getEndpointDetails();
	
	/**
	 * The server execution ID associated with the underlying endpoint, which may be null.
	 */
	public default String getServerExecutionId() {
		// Implementations that do not track an execution id inherit this null.
		return null;
	}
}
