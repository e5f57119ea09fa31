/*
 * Reuses all of A3SubscribeQueue's start, stop, receive and dispatch logic. By overriding the two
 * registration hooks, it registers the listener on the transport's request queue instead of its
 * reply queue.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

/**
 *
 * A A3ReceiveRequestQueue is a subclass of {@link A3SubscribeQueue} except it overrides two
 * methods {@link #addTransportMessageListener(Transport, CallingContext, TransportListener, Config, MessageFormatter)}
 * & {@link #removeTransportMessageListener(Transport, CallingContext, TransportListener)} in order to call the methods on
 * Transport called <code>addRequestMessageListener</code> and <code>removeRequestMessageListener</code> respectively.
 *
 */
public class A3ReceiveRequestQueue extends A3SubscribeQueue
{
	/**
	 * Create a new subscribe queue.  The queue will not be started until {@link #start()}
	 * is called.
	 *
	 * @param transport the transport listening to the queue
	 * @param context the message source
	 * @param subscriberCfg the configuration of the subscriber
	 * @param formatter the formatter for converting the messages
	 * @param processor the callback used for processing the messages
	 */
	public A3ReceiveRequestQueue(Transport transport, CallingContext context, Config subscriberCfg, MessageFormatter formatter, A3SubscribeQueueProcessor processor)
	{
		// All state is kept by the superclass, and the queue stays idle until start runs.
		super (transport, context, subscriberCfg, formatter, processor);
	}

	@Override
	protected void addTransportMessageListener(Transport transport, CallingContext context, TransportListener listener, Config configuration,
			MessageFormatter formatter) throws GHException {
		// Reached from start only when messages are not read directly through receive. A
		// GHException here makes start stop the queue and raise SubscriberException.
		transport.addRequestMessageListener(context, listener, configuration, formatter);
	}

	@Override
	protected void removeTransportMessageListener( Transport transport, CallingContext context, TransportListener listener) throws GHException {
		// Called from stop, which ignores any GHException thrown here, so a failed removal is not
		// reported.
		transport.removeRequestMessageListener(context, listener);
	}
}
