package com.talnoro.a3.a3utils;

/**
 * An {@link Envelope} that also contains the selected formatter ID.
 *
 */
public interface FormattedEnvelope extends Envelope<MessageFieldNode> {
    /**
     * Returns the ID of the selected formatter component for this {@link Envelope}, or
     * <tt>null</tt> if none is selected.
     */
    public String getFormatter();
}
