/*
 * Factory for CallingContext objects that return exactly the values they were built with. Each
 * shorter overload passes null for the values it omits.
 */
package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.spi.common.util.Log;

public class CallingContexts {

	private CallingContexts() {
		// not to be instantiated
	}

	public static CallingContext of(final TransportContext session) {
		return of(session, null, null, null, null);
	}

	public static CallingContext of(final TransportContext session, final Log log, final ObjectCommunicatorImpl.SecurityToken securityToken) {
		return of(session, log, securityToken, null, null);
	}

	public static CallingContext of(final TransportContext session, final Log log, final ObjectCommunicatorImpl.SecurityToken securityToken, final String[] endpointDetails) {
		return of(session, log, securityToken, endpointDetails, null);
	}

	public static CallingContext of(final TransportContext session, final Log log, final ObjectCommunicatorImpl.SecurityToken securityToken, final String[] endpointDetails, final String serverExecutionId) {

		// Replaces a null log with Log.NONE so that getLog never returns null, as the
		// CallingContext contract requires.
		final Log l = log == null ? Log.NONE : log;

		return new CallingContext() {

			@Override
			public TransportContext getTransportContext() {
				return session;
			}

			@Override
			public Log getLog() {
				return l;
			}

			@Override
			public ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
				return securityToken;
			}

			@Override
			public String[] getEndpointDetails() {
				// Returns the same array reference that was passed in, so later changes made by
				// the caller are visible here; it may be null.
				return endpointDetails;
			}

			@Override
			public String getServerExecutionId() {
				return serverExecutionId;
			}
		};
	}

}
