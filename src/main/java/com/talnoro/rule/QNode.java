/*
 * Extends the named tree node with a value, a parent limited to the same schema, and an identity
 * handle.
 */
package com.talnoro.rule;

import com.talnoro.a3.path.NameNode;

public interface QNode extends NameNode<QNode>{

    QNode getSameSchemaParent();
    
    /**
     * @return The (current) value of this node.
     */
    String getValue();
    
    /**
     * @return An object unique to this node that we can use to identify the original
     * node that was adapted.
     */
    Object getIdentifyRef();
    
}
