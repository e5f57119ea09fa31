/*
 * Adapts a PathResolver to the ExpanderHint interface. A parent has a child path when the resolver
 * yields at least one path for that node and path type, immutability is delegated to the resolver,
 * and AssocDef IDs are not supported.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;

public class PathResolverExpanderHint implements ExpanderHint {
    private final PathResolver<?> resolver;

    public PathResolverExpanderHint(PathResolver<?> resolver) {
        this.resolver = resolver;
    }

    @Override
    public boolean hasPath(MessageFieldNode parent, String childPath) {
        // findFirst stops at the first path, so an empty stream gives false.
        return resolver.getPath(parent, childPath).findFirst().isPresent();
    }

    @Override
    public String getAssocDefId(MessageFieldNode node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ExpanderHint toImmutable() {
        // PathResolver's default toImmutable returns null, so this hint returns null unless the
        // resolver overrides it.
        PathResolver<?> r = resolver.toImmutable();
        if (r != null) {
            return new PathResolverExpanderHint(r);
        }
        return null;
    }
}
