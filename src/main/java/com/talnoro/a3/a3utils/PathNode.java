package com.talnoro.a3.a3utils;

import com.talnoro.node.INode;
import com.talnoro.schema.AssocDef;

/**
 * The basic building block for paths - this essentially represents a node in a
 * schema, so is linked to the name and assocDefId.
 */
public interface PathNode<T extends PathNode<T>> extends INode<T>
{
    /**
     * get the name of this node
     * @return the name
     */
    String getName();

    /**
     * Gets the assocdef
     */
    AssocDef getAssocDef();
    
    /**
     * Gets the assoc def id
     */
    String getAssocDefID();
    
    /**
     * Gets the schema name
     */
    String getSchemaName();
}
