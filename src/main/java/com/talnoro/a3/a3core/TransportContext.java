/*
 * Describes a shared execution context for a transport's publish and subscribe operations, and its
 * lifecycle. Usages are declared with addUsage and resources are set up in prepare. The context is
 * opened once canOpen reports that every requested usage is prepared, and close releases it;
 * cancelOpen abandons a prepared context that will not be used. Mode chooses between a regular
 * messaging connection and an acceptor that listens for client connections.
 * createSpawnedContextFor gives a reply context for one incoming request.
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

public interface TransportContext
{
	/**
	 * Enumeration for the modes of a transport context.
	 *
	 */
	public enum Mode
	{
		/**
		 * Mode meaning a transport should set up for messaging to a connection for regular messaging.
		 */
		MESSAGING,
		/**
		 * Mode meaning a transport should set up for messaging to a connection for listening to one or more
		 * client connections from the agent.
		 */
		ACCEPTOR;
	}

	/**
	 * Enumeration for the usage of a transport context.
	 *
	 */
	public enum Usage
	{
		/**
		 * A context that both publishes and subscribes needs both usages added, so that canOpen
		 * does not report it ready after only the publish side is prepared.
		 */
		PUBLISH,
		SUBSCRIBE;
	}

	/**
	 * Allow the transport context to prepare for usage - i.e. create connections etc
	 *
	 * @throws GHException
	 */
	void prepare() throws GHException;

	/**
	 * Open the prepared transport context
	 *
	 * @throws GHException
	 */
	void open() throws GHException;

	/**
	 * Determines whether the transport context can be opened or not. A transport context is usually ready to be opened
	 * once all the usages ({@link TransportContext.Usage}) are prepared. An example of a case it is not ready not open
	 * is if only a publish is prepared but a subscribe is requested as well.
	 *
	 * @return <code>true</code> if the transport context can be opened, <code>false</code> if it should not
	 */
	boolean canOpen();

	/**
	 * Determines whether the transport context has been opened or not.
	 *
	 * @return <code>true</code> if the transport context is open, false else
	 */
	boolean isOpen();

	/**
	 * Cancels the planned (but not yet started) opening of the transport context. Can be used in a case when the
	 * transport context has been prepared but is not used.
	 */
	void cancelOpen();

	/**
	 * Close the prepared transport context
	 *
	 * @throws GHException
	 */
	void close() throws GHException;

	/**
	 * Add a usage for the context with which it should be opened
	 */
	void addUsage(Usage usage);


	/**
	 * Creates a transport context that will be used when replying to requests from external clients
	 *
	 */
	TransportContext createSpawnedContextFor(A3Message request);
}
