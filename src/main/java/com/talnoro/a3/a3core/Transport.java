/*
 * Defines what every message transport offers to A3 applications: identity and display naming,
 * configuration restore and teardown, availability checks, and the messaging calls. Messages go
 * out through publish, sendRequest and sendReply, each taking an A3Message and the
 * MessageFormatter that converts it. Incoming traffic is either pushed to a TransportListener
 * registered with addMessageListener or addRequestMessageListener, or pulled one message at a time
 * with receive when hasQueueSemantics is true. Each listener registration is made within a
 * CallingContext and is undone by the matching remove call with the same context and listener.
 * TransportContext objects from createTransportContext let several publish and subscribe
 * operations share one execution context.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

/**
 * Interface through which A3 applications interact with their message
 * transport.
 */
public interface Transport
{
    /**
     * The type: boolean
     */
    String ENABLED       = "enabled";
    /**
     * The type: String
     */
    String DEFAULT_FORMATTER = "defaultFormatter";

    /**
     * The type: long
     */
    String RECEIVED_TIMESTAMP    = "rcvdTimestamp";

    /**
     * Snapshots the current configuration and state of the transport
     * object.
     * @return Config a copy of the transport state in Config form
     */
    @Deprecated
	Config saveState( Config transportState );

    /**
     * Restores the configuration of this transport object to the
     * supplied state.
     * @param transportState The state to restore.
     * @throws ConfigException
     */
    void restoreState( Config transportState ) throws ConfigException;

    /**
     * Allow reinitialising Source for transports that create
     * context-specific source members.
     */
    void reinitialise();

    /**
     * Gets details of the reason why an attempt to use this transport
     * failed.
     * @return String the reason for failure. Null means the transport
     * can be used.
     */
    String getAvailabilityError();

    /**
     * Determines if a transport object is immediately available for use.
     * This is intended to allow a transport to identify if it is able to
     * function.
     * @return Whether the transport is available for use.
     */
    boolean isAvailable();

    /**
     * Returns a description of the transport object.
     * @return String describing this object
     */
    String getDescription();

    /**
     * Sets the unique identifier for this transport object.
     * @param id The new unique identifier for this object
     */
    void setID( String id );

    /**
     * Returns the unique identifier for this transport object
     * @return String the id.
     */
    String getID();

    /**
     * Gets the name by which this transport is displayed to the user.
     * @return the name of this transport
     */
    String getDisplayName();

    /**
     * Sets the name by which this transport is displayed to the user.
     * @param displayName the name of this transport
     */
    void setDisplayName( String displayName );

    /**
     * Sets the transport type.
     * @param type the type of transport
     */
    void setType( String type );
    /**
     * Gets the transport type.
     * @return the type of the transport object
     */
    String getType();

    /**
     * Adds a queue listener to this transport object, which will wait for
     * incoming messages on this request queue.
     * @param context The environment from which the listener is added.
     * @param listener The listener to add.
     * @param config The subscribe configuration.
     * @param formatter The formatter used to format received messages.
     * @throws GHException
     */
    void addRequestMessageListener( CallingContext context, TransportListener listener, Config config,
                                    MessageFormatter formatter ) throws GHException;

    /**
     * Adds a listener to this transport object, which will wait for
     * incoming messages on the reply queue.
     * @param context The environment from which the listener is added.
     * @param listener The listener to add.
     * @param config The subscribe configuration.
     * @param formatter The formatter used to format received messages.
     * @throws GHException
     */
    void addMessageListener( CallingContext context, TransportListener listener, Config config,
                             MessageFormatter formatter ) throws GHException;

    /**
     * Cleans up any resources connected with this transport object.
     */
    void delete();

    /**
     * Publishes the given message to the transport.
     * @param context The environment in which this operation is performed.
     * @param msg the request message to send.
     * @param formatter the MessageFormatter used to format the request message
     * @param response the response message
     * @throws GHException
     * @return boolean return value indicating success
     */
    boolean publish( CallingContext context, A3Message msg,
                     MessageFormatter formatter, A3Message response ) throws GHException;

    /**
     * For queue based transports this method determines whether a queue or
     * sub-queue offers "queue" like behaviour overall. It is possible for
     * an implementation to offer "queue" like behaviour for some sub-queues
     * and not for others.
     *
     * @param transportContext the transport context
     * @param subscriberCfg The configuration for the subscriber
     * @return true if and only if the transport has queue semantics
     */
    public boolean hasQueueSemantics(TransportContext transportContext, Config subscriberCfg);

    /**
     * For queue based transports this method reads the next available message
     * from the queue. If a timeout occurs then null is returned.
     * <p>
     * An implementation may choose to "peek" at the queue to see if there
     * are any messages on it, holding the message on the queue until the
     * message consumer calls <code>receive()</code> on it. For example:
     * <pre>
     * A3Message msg = null;
     * // Lock a monitor so we can wait for notification
     * synchronized(waitObject)
     * {
     *     // Let anyone know we are waiting
     *     this.myWaiting = true;
     *
     *     // Wait for a message stub...
     *     this.waitForMessageStub(timeout);
     *
     *     // Read the message stub
     *     ...
     *     // clear waiting
     *     this.myWaiting = false;
     *
     * }
     *
     * // Read the entire message
     * ...
     *
     * // Release the message stub and unlock
     * ...
     *
     * return msg;
     * </pre>
     * This is why the wait object <strong>MUST</strong> be passed in to the
     * method.
     *
     * @param context the transport calling context
     * @param subscriberCfg The configuration for the subscriber
     * @param formatter the message formatter
     * @param wait The object that should be used to wait on
     * @throws InterruptedException if the thread is interrupted
     * @throws GHException if there is a problem reading the message
     */
    A3Message receive( CallingContext context, Config subscriberCfg,
                       MessageFormatter formatter, Wait wait )
                       throws GHException, InterruptedException;

    /**
     * Stops this transport object listening for reply messages for the
     * specified environment.
     * @param context The environment from which the listener is removed.
     * @param listener The listener to remove.
     * @throws GHException
     */
    void removeMessageListener ( CallingContext context, TransportListener listener ) throws GHException;

    /**
     * Stops this transport object listening for incoming messages on the
     * specified environment's pre-defined request queue.
     * @param context The environment from which the listener is removed.
     * @param listener The listener to remove.
     * @throws GHException
     */
    void removeRequestMessageListener ( CallingContext context, TransportListener listener ) throws GHException;

    /**
     * Sends a response to the specified request.
     * This method is found on this interface rather than the TransportListener
     * interface to allow a class to implement both interfaces.
     * @param source The environment for replying to the request.
     * @param request The request to which the response corresponds.
     * @param response The response to send.
     * @param responseFormatter The formatter used for the response.
     * @throws GHException
     */
    boolean sendReply( CallingContext source, A3Message request,
                       A3Message response, MessageFormatter responseFormatter ) throws GHException;

    /**
     * Sends a request message to the specified transport.
     * @param msg the request message to send.
     * @param formatter the MessageFormatter used to format the request message
     * @param wait the wait used for the response.
     * @throws GHException
     * @return boolean return value indicating success
     */
    boolean sendRequest( CallingContext context, A3Message msg,
                         MessageFormatter formatter, TransportListener listener,
                         MessageFormatter responseFormatter, Wait wait ) throws GHException;

    /**
     * Creates a transport context that will allow a number of different publish and subscribe
     * operations to share a common context in which to execute
     */
    TransportContext createTransportContext(TransportContext.Mode mode) throws GHException;

    /**
     * Whether two message listeners are equal.
     */
    boolean messageListenersAreEqual(
            TransportContext c1, Config listener1, TransportContext c2, Config listener2);

    /**
     * Removes the durable subscriber identified
     * by the tuple [<code>clientId</code>, <code>subscriberName</code>].
     *
     * @throws GHException
     */
    void unsubscribeDurable(String clientId, String subscriberName) throws GHException;

    /**
     * Whether this transport can be tested or not.
     *
     * @return <code>true</code> if this transport implementation can be tested
     */
    boolean isTestable();

    /**
     * Tests this transport and return the results in a <code>StringBuilder</code> object.
     *
     * @param sb
     *            the <code>StringBuilder</code> to write the test results to
     *
     * @return whether the test passed or failed.
     */
    boolean testTransport(StringBuilder sb);

    /**
     * Takes the request message, its request formatter and the calling context, the same items the
     * publish and listener methods take. Unlike sendReply, no response message is passed, so the
     * work is driven from the request alone. Any failure is reported as GHException, so callers
     * handle it as they do for the other messaging calls.
     */
    void finishUpStub( CallingContext context, A3Message a3Request, MessageFormatter requestFormatter ) throws GHException;

	/**
	 * The Supervisor type comes from the pass-through package, the same area that
	 * supportsPassThrough reports on. Obtaining it may fail with GHException, so callers must be
	 * ready for that rather than expecting a result every time.
	 */
	Supervisor getSupervisor() throws GHException;

	/**
	 * Returns one of three levels, so callers can tell a transport that could use pass-through but
	 * has it switched off apart from one that cannot support it at all. Working out the level can
	 * itself fail with GHException.
	 */
	PassThroughConfiguration supportsPassThrough() throws GHException;

	/**
	 * Signals the level of Pass-Through support for this transport.
	 */
	public enum PassThroughConfiguration
	{
		/**
		 * Pass-Through is currently configured for this transport and supported
		 * structurally.
		 */
		PASS_THROUGH_ENABLED,
		/**
		 * Pass-Through can be configured for this transport but is not
		 * currently.
		 */
		PASS_THROUGH_DISABLED,
		/**
		 * Pass-Through is not structurally supported for this transport.
		 */
		PASS_THROUGH_NOT_SUPPORTED;
	}
}
