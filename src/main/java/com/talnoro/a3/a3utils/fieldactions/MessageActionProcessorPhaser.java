/*
 * Declares the three per-field lookups a message processor uses to pick the field actions for its
 * pre phase, its post phase, and both together.
 */
package com.talnoro.a3.a3utils.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionGroup;

/**
 * The main purpose of this class, and implementations of it, is to chose which
 * actions to use for the message processor pre and post phases of the pipeline.
 */
public interface MessageActionProcessorPhaser {
    public FieldActionGroup pre(MessageFieldNode mfn);

    public FieldActionGroup post(MessageFieldNode mfn);

    /**
     * Same as the union of pre and post.
     *
     * @param mfn
     *            the field to fetch the actions for
     * @return all actions that will run during the actions stage
     */
    public FieldActionGroup all(MessageFieldNode mfn);
}
