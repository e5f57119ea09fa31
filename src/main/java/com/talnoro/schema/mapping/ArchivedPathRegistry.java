/*
 * Stores archived message nodes in a two-level key: a base path, then a schema. Each pair maps
 * relative paths to the node archived there. bases and schemas let a caller walk every stored
 * pair.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldactions.PathObject;
import com.talnoro.schema.version.model.SchemaRef;

import java.util.Map;
import java.util.Set;

interface ArchivedPathRegistry {

	Map<PathObject, MessageFieldNode> remove(PathObject base, SchemaRef schemaRef);

	Map<PathObject, MessageFieldNode> get(PathObject base, SchemaRef schemaRef);

	void put(PathObject base, SchemaRef schemaRef, Map<PathObject, ? extends MessageFieldNode> archivedPaths);

	Set<PathObject> bases();

	Set<SchemaRef> schemas(PathObject base);

}
