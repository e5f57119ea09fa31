/*
 * Transport context that reports itself always open and never openable, so open() fails with
 * IllegalStateException.
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

/**
 * A concrete base class for connection-less transports.
 */
public class ConnectionlessTransportContext extends AbstractTransportContext{

	@Override
	public final void open() throws GHException {
		throw new IllegalStateException();
	}

	@Override
	public final boolean isOpen() {
		return true;
	}

	@Override
	public final boolean canOpen() {
		return false;
	}

}
