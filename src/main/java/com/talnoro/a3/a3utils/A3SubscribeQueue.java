/*
 * Feeds messages from a Transport into a SubscribeQueue, in one of two modes chosen by start. If
 * there is no processor and the transport has queue semantics, nothing is registered and
 * waitForMessage pulls each message with receive. Otherwise the queue registers itself as a
 * TransportListener, and onMessage pushes events in. stop undoes the registration only in listener
 * mode, and doProcess hands queued messages to the optional processor.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3core.UsageDependentAvailability;
import com.talnoro.config.Config;
import com.talnoro.utils.SubscribeQueue;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.throwable.SubscriberException;

/**
 * An implementation of a subscribe queue for A3 messages.
 * <p>
 * In principle this class is a {@link SubscribeQueue} with a few extra bells and whistles:

 * <li>If the transport has queue semantics and there is no processor then messages are fetched with
 * {@link Transport#receive(CallingContext, Config, MessageFormatter, Wait)} while waiting;
 * <li>It allow optional processing to be applied to messages as they are received;
 *
 */
public class A3SubscribeQueue extends SubscribeQueue implements TransportListener {
	private final CallingContext m_context;

	private Transport m_transport = null;

	private A3SubscribeQueueProcessor m_processor = null;

	private Config m_subscribeConfig = null;

	private MessageFormatter m_messageFormatter = null;

	/**
	 * True selects direct receive mode. start sets it once, and stop and waitForMessage read it to
	 * choose the matching path.
	 */
	private boolean m_isReceiving = false;

	/**
	 * Create a new subscribe queue. The queue will not be started until {@link #start()} is called.
	 *
	 * @param transport
	 *            the transport listening to the queue
	 * @param context
	 *            the message source
	 * @param subscriberCfg
	 *            the configuration of the subscriber
	 * @param formatter
	 *            the formatter for converting the messages
	 * @param processor
	 *            the callback used for processing the messages
	 */
	public A3SubscribeQueue( Transport transport, CallingContext context, Config subscriberCfg,
	                         MessageFormatter formatter, A3SubscribeQueueProcessor processor ) {
		m_transport = transport;
		m_context = context;
		m_processor = processor;
		m_subscribeConfig = subscriberCfg;
		m_messageFormatter = formatter;
	}

	public Config getSubscribeConfig() {
		return m_subscribeConfig;
	}

	public Transport getTransport() {
		return m_transport;
	}

	/**
	 * The queue is started - any read from now on will receive messages
	 */
	protected boolean start() throws SubscriberException {
		try {
			if (m_transport == null) {
				// With no transport there is nothing to subscribe to, so start reports false
				// instead of throwing.
				return false;
			}

			boolean available = false;
			if (m_transport instanceof UsageDependentAvailability) {
				// Transports whose availability varies by usage are asked specifically about
				// subscribing; all others give one general answer.
				available = ((UsageDependentAvailability) m_transport).isAvailableForSubscribe();
			} else {
				available = m_transport.isAvailable();
			}
			if (!available) {
				// m_isReceiving still holds its earlier value here, so stop attempts listener
				// removal unless direct mode was chosen before; any failure there is ignored.
				this.stop();
				throw new SubscriberException("Cannot subscribe to \"" + m_transport.getDisplayName()
						+ "\" - the transport is unavailable:\n" + m_transport.getAvailabilityError());
			}

			// Without a processor a transport with queue semantics is read directly
			// while waiting for messages.
			m_isReceiving = ((m_processor == null) && m_transport.hasQueueSemantics(m_context.getTransportContext(),
					m_subscribeConfig));

			// If the transport is not synchronous then register with the transport
			if (!m_isReceiving) {
				// Registration goes through an overridable hook, so subclasses can register on a
				// different queue of the transport.
				addTransportMessageListener(m_transport, m_context, this, m_subscribeConfig, m_messageFormatter);
			}

			return true;
		} catch (final GHException ex) {
			// A GHException from hasQueueSemantics or from registration is wrapped in
			// SubscriberException after the queue is stopped.
			this.stop();
			throw new SubscriberException("Cannot subscribe to \"" + m_transport.getDisplayName() + "\"", ex);
		}
	}

	/**
	 * Adds a new message listener to the transport
	 *
	 * @throws GHException
	 * @see Transport#addMessageListener(CallingContext, TransportListener, Config, MessageFormatter)
	 */
	protected void addTransportMessageListener(Transport transport, CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException {
		transport.addMessageListener(context, listener, configuration, formatter);
	}

	/**
	 * The queue is stopped
	 */
	protected void stop() {
		try {
			// For asynchronous processing then remove the listener.
			if (m_transport != null) {
				if (!m_isReceiving) {
					removeTransportMessageListener (m_transport, m_context, this);
				}
			}
		} catch ( GHException e ) {
	    	// nothing can be done in response to a failed removal, so the
			// exception is disregarded.
		}
	}

	/**
	 * Remove the listener once processing is done.
	 *
	 * @throws GHException
	 * @see Transport#removeMessageListener(CallingContext, TransportListener)
	 */
	protected void removeTransportMessageListener(Transport transport, CallingContext context, TransportListener listener) throws GHException{
		transport.removeMessageListener( context,listener );
	}

	/**
	 * Overridden to support late fetching from the transport if we are a queue
	 * handler and there is no processor.
	 */
	@Override
	protected void waitForMessage ( Wait maxWait ) throws InterruptedException {
		if (!m_isReceiving) {
			// In listener mode onMessage fills the queue, so the superclass's plain wait is
			// enough.
			super.waitForMessage (maxWait);
			return;
		}

		try {
			A3Message msg = m_transport.receive (m_context,m_subscribeConfig, m_messageFormatter,
					maxWait);
			// receive returns null on timeout, in which case nothing is queued.
			if (msg != null) {
				addMessage (msg);
			}
		} catch ( GHException ex ) {
			// tell the thread loop to respond to the exception
			onMessage(new TransportEvent(this, ex.getMessage(), m_transport.getID()));
		}
	}

	/**
	 * Allow close/resume of queue processing.
	 */
	@Override
	public void onMessage(TransportEvent msg){
		// NO_MORE_MESSAGES and MESSAGES_RESUMED only close or reopen the queue. INFORMATION
		// events, including receive failures, are queued as A3ErrorMessage with the event's text
		// and level. Any other type queues the event's message.
		if(msg.getType() == TransportEvent.Type.NO_MORE_MESSAGES) {
			close();
		} else if(msg.getType() == TransportEvent.Type.MESSAGES_RESUMED) {
			reopen();
		} else if(msg.getType() == TransportEvent.Type.INFORMATION) {
			A3ErrorMessage errorMsg = new A3ErrorMessage(msg.getError(), msg.getErrorLevel());
			addMessage(errorMsg);
		} else {
			addMessage(msg.getMessage());
		}
	}

	/**
	 * Do the processing (if there is any)
	 */
	protected boolean doProcess (Object message) {
		if (m_processor != null) {
			// The cast also holds for queued error entries, since A3ErrorMessage is an A3Message.
			return m_processor.processMessage( (A3Message)message);
		}
		// Without a processor, the message counts as unprocessed.
		return false;
	}

	@Override
	public void destroy(){
	}
}
