package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.lang.Provider;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;

/**
 * The interface for all classes that encapsulate the process of transforming an
 * A3 message to a format that a transport action can understand.
 */
public interface MessageFormatter {

	/**
	 * Name of the message header field holding the message type.
	 */
	String MESSAGE_TYPE_HEADER_FIELD = "MessageType";

	/**
	 * The type parameter to use when looking for this extension point.
	 */
	Class<MessageFormatter> EXTENSION_POINT_ID = MessageFormatter.class;

	/**
	 * Compiles the user interface format of a message returning the actual
	 * message to be sent out over the transport.
	 * 
	 * @param message
	 *            the user interface version of the message.
	 * @return the compiled version of the message i.e. transport ready.
	 * @throws GHException
	 *             if fails to create compiled message
	 */
	Object compile(A3Message message) throws GHException;

	/**
	 * Decompiles a message received from the transport and creates
	 * the user interface representation.
	 * 
	 * @param compiledMessage
	 *            the message form received from the transport.
	 * @return the user interface version of the message
	 * @throws GHException
	 *             if fails to create A3 message from compiled message
	 */
	A3Message decompile(Object compiledMessage) throws GHException;

	/**
	 * @return The unique ID for this formatter.
	 */
	String getID();

	/**
	 * @return The description for this formatter.
	 */
	String getDescription();

	/**
	 * @return The <b>internal transport</b> format understood by this formatter.
	 */
	String getCompiledType();

	/**
	 * @return the message type for a specified <code>MessageType</code> ID.
	 */
	MessageType getMessageType(String id);

	/**
	 * Returns whether or not the MessageFormatter is deprecated.
	 *
	 * @return whether or not this MessageFormatter is deprecated.
	 */
	boolean isDeprecated();

	/**
	 * @return <code>true</code> if context is needed by this formatter.
	 */
	boolean isDynamic();

	/**
	 * Creates a message formatter using the given context
	 * @param context the "context" for the formatter.
	 * @return the created formatter.
	 */
	MessageFormatter withContext(final Provider<? extends Collection<Envelope<MessageFieldNode>>> context);
}
