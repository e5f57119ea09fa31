package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Maps message nodes to schema assoc def IDs; a null ID means the node has no mapping and callers
 * must handle it.
 */
public interface AssocDefIDLocator {

	 /**
	  * Key under which a locator instance is stored in a context information map, so lookups must
	  * use this exact string.
	  */
	 public static final String CONTEXT_INFO_KEY = "schematextnodestrategy.adlocator";

	 /**
	  * Can return null to indicate that there is no mapping
	  * @param node
	  * @return
	  */
	 public String getAssocDefID( MessageFieldNode node );

	 /**
	  * Can determine when a node exists at a path, and whether it can have a child
	  * @param node
	  * @param path
	  * @return
	  */
	 public boolean hasChildByPath( MessageFieldNode node, String path );

}
