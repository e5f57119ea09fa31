/*
 * Callback run with a node and the schema just applied to it.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.Schema;

public interface SchemaAppliedListener {
	
	void schemaApplied(MessageFieldNode node, Schema schema);

}
