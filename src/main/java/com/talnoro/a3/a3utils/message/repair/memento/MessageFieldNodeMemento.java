package com.talnoro.a3.a3utils.message.repair.memento;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.lang.Visitor;

import java.util.Collection;

/**
 * Memento of a MessageFieldNode and descendants at a particular point in time (snapshot)
 *
 */
public interface MessageFieldNodeMemento {
    /**
     * Apply this snapshot to a message field and descendants.
     * @param mfn the top level node for application of fields.
     */
    void apply(MessageFieldNode mfn);

    /**
     * @param mfn the top level node for application of fields.
     * @return any warnings generated.
     */
    Collection<String> getWarnings(MessageFieldNode mfn);

    /**
     * Update an individual part of this memento.
     * @param <T> type of memento part.
     * @param partType the class of the memento part.
     * @param path path to the field node.
     * @param visitor action to perform on each part.
     */
    <T extends MementoPart> void update(Class<T> partType, String path, Visitor<T> visitor);
}
