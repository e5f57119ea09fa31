package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Interface for something that can resolve MessageFieldNode paths onto nodes
 */
public interface MessageFieldNodePathResolver extends PathResolver<MessageFieldNode> { }
