/*
 * Subclasses supply only delegate(); getHeader and getBody are read from it on every call, so a
 * different delegate changes the results at once.
 */
package com.talnoro.a3.a3utils;

import com.google.common.collect.ForwardingObject;

/**
 * An {@link Envelope} that forwards all invocations to another {@link Envelope}.
 *
 */
public abstract class ForwardingEnvelope<T> extends ForwardingObject implements Envelope<T> {

    @Override
    protected abstract Envelope<T> delegate();

    @Override
    public T getHeader() {
        return delegate().getHeader();
    }

    @Override
    public T getBody() {
        return delegate().getBody();
    }
}
