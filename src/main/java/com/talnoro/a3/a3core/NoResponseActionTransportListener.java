/*
 * Shared transport listener whose destroy and onMessage do nothing; the private constructor limits
 * it to INSTANCE.
 */
package com.talnoro.a3.a3core;

public class NoResponseActionTransportListener implements TransportListener {
	public static final NoResponseActionTransportListener INSTANCE = new NoResponseActionTransportListener();
	
	private NoResponseActionTransportListener() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void onMessage(TransportEvent event) {
	}

}
