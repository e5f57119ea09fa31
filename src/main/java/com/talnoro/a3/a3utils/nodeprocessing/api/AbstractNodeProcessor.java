package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Provides some simple baseline defaults to a node processor.
 */
public abstract class AbstractNodeProcessor implements INodeProcessor {

	@Override
	public String decompileNodeContents(String contents, NodeDecompileContext decompileContext, MessageFieldNode expected, Collection<String> errors, TagDataStore tagDataStore) {
		// Returns the input unchanged; context, template, errors and tag store are ignored, and no
		// errors are added.
		return contents;
	}

	/**
	 * Default is to return no tags
	 */
	@Override
	public Set<String> getTags() {
		return Collections.emptySet();
	}

}
