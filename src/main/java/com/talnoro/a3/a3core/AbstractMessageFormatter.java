package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.lang.Provider;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;

/**
 * An abstract default implementation of {@link MessageFormatter} that allows subclasses to be easily built
 * that override only the functionality that it needs.
 *
 */
public abstract class AbstractMessageFormatter implements MessageFormatter {
	
	@Override
	public boolean isDynamic() {
		return false;
	}

	@Override
	public boolean isDeprecated() {
		return false;
	}

	@Override
	public MessageType getMessageType(String schemaItemLocation) {
		return null;
	}
	
	@Override
	public Object compile(A3Message a3Message) throws GHException {
		// A3Message.getCompiled caches this null result like any other, so a subclass that does
		// not override compile never produces output.
		return null;
	}

	@Override
	public A3Message decompile(Object decompiledType) throws GHException {
		return null;
	}

	@Override
	public MessageFormatter withContext(Provider<? extends Collection<Envelope<MessageFieldNode>>> nodeProvider) {
		// The node provider is ignored, and the same formatter is returned for every context.
		return this;
	}
}
