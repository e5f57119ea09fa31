/*
 * A TransportContext base whose lifecycle methods do nothing. isOpen stays false even after open,
 * canOpen always allows opening, and spawning a child context is not supported.
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

/**
 * A default implementation of {@link TransportContext} to reduce the work to implement the methods required.
 *
 *
 */
public abstract class AbstractTransportContext implements TransportContext {

	@Override
	public void prepare() throws GHException {
	}

	@Override
	public void open() throws GHException {
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public boolean canOpen() {
		return true;
	}

	@Override
	public void cancelOpen() {
	}

	@Override
	public void close() throws GHException {
	}

	@Override
	public void addUsage(TransportContext.Usage usage) {
	}

	@Override
	public TransportContext createSpawnedContextFor(A3Message message) {
		// Spawning is refused unless a subclass overrides this method, so callers get an
		// UnsupportedOperationException for any message.
		throw new UnsupportedOperationException();
	}
}
