package com.talnoro.a3.a3utils.message.repair.memento;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Factory for the creation of mementos.
 *
 */
public interface MementoPartFactory {
    /**
     * Creates a memento for the given field.
     * @param mfn the node that the memento is being created on.
     */
    MementoPart create(MessageFieldNode mfn);
}
