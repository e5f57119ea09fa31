package com.talnoro.a3.a3utils.message.repair.memento;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Collection;

/**
 * Represents part of a memento.
 * @see MementoPartFactory
 *
 */
public interface MementoPart {
    /**
     * Applies this memento to the given field node.
     * @param mfn the field to be mutated.
     * @param warnings collection that receives any warnings.
     */
    void apply(MessageFieldNode mfn, Collection<String> warnings);
}
