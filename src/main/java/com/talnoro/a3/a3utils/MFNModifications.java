/*
 * Links the listener and the store: each node reported by allChildrenRemoved is remembered, and
 * hadChildElements is true only for those nodes.
 */
package com.talnoro.a3.a3utils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A utility object that can be used to track modifications to a freshly created {@link MessageFieldNode}.
 *
 */
public class MFNModifications implements MFNModificationListener, MFNModificationStore {
    /**
     * Compared by identity, so only the exact node objects that were reported match later;
     * repeated reports add nothing.
     */
    private final Set<MessageFieldNode> hadChildrenInSource = Collections.<MessageFieldNode>newSetFromMap(new IdentityHashMap<MessageFieldNode, Boolean>());

    @Override
    public void allChildrenRemoved(MessageFieldNode sourceSchemaUnstored) {
        hadChildrenInSource.add(sourceSchemaUnstored);
    }

    @Override
    public boolean hadChildElements(MessageFieldNode n) {
        if(hadChildrenInSource.contains(n)) {
            return true;
        }
        return false;
    }
}
