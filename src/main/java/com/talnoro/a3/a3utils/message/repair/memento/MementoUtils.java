/*
 * Static helpers for building mementos. getFieldPath is the single key scheme used both when parts
 * are stored and when they are looked up at apply time.
 */
package com.talnoro.a3.a3utils.message.repair.memento;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.fieldactions.MessageProcessingUtils;

public class MementoUtils {

    private MementoUtils() {}

    /**
     * Returns the path of the given field node, built with a context aware name provider.
     */
    public static String getFieldPath(MessageFieldNode mfn){
        // A new name provider is built on each call. Creating and applying a memento must both use
        // this method, so that the paths agree.
        return MessageProcessingUtils.getPath(mfn, new ContextAwareNameProvider());
    }

    /**
     * Creates a memento for the given node with the given creators.
     * @return a memento.
     * @see DefaultMessageFieldNodeMemento#DefaultMessageFieldNodeMemento(MessageFieldNode, MementoPartFactory...)
     */
    public static MessageFieldNodeMemento createMemento(MessageFieldNode fieldToBeRepaired,
            MementoPartFactory... factories) {
        // The constructor walks the node tree at once, so the memento reflects the node at the
        // moment this is called.
        return new DefaultMessageFieldNodeMemento(fieldToBeRepaired, factories);
    }

}
