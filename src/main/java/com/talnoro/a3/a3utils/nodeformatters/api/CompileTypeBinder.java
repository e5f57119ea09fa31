/*
 * Decides whether a schema root compiles to any of a set of candidate types, and supplies ID-keyed
 * payload mediators for one chosen compile type.
 */
package com.talnoro.a3.a3utils.nodeformatters.api;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.type.Type;

import java.util.Map;
import java.util.Set;

public interface CompileTypeBinder
{
    boolean isRootCompilableTo(Schema schema, Root root, Set<Type> candidateTypes);

    Map<String, SchemaPayloadMediator> getSchemaPayloadMediatorsFor(Schema schema, Root root, Type compileType);

}
