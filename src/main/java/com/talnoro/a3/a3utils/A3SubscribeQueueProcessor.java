package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.A3Message;

/**
 * An interface used by the {@link A3SubscribeQueue} to process received messages.
 *
 */
public interface A3SubscribeQueueProcessor {
	/**
	 * Be used to process the given message when the message is received from the transport.
	 *
	 * @param a3M
	 * @return <code>true</code> if any processing was performed on the message
	 */
	public boolean processMessage( A3Message a3M );
}
