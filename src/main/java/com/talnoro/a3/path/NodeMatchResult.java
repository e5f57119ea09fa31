/*
 * Pairs an expected node with its received counterpart and child results.
 */
package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Collection;

public interface NodeMatchResult {

	boolean required();

	MessageFieldNode received();

	MessageFieldNode expected();

	Collection<NodeMatchResult> children();

}
