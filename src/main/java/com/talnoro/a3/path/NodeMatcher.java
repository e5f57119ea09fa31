/*
 * Matches a received message tree against a prepared expected structure.
 */
package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;

public interface NodeMatcher {

	NodeMatchResult match(MessageFieldNode received);
}
