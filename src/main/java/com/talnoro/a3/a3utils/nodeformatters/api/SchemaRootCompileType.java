/*
 * Contract for deriving a compile Type from a schema and one of its roots.
 */
package com.talnoro.a3.a3utils.nodeformatters.api;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.type.Type;

public interface SchemaRootCompileType {

    public Type getCompileType(Schema schema, Root root);
}
