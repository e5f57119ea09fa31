/*
 * Problem report for content-type issues on a message field node, carrying a fixed type
 * description.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;

/**
 * Denotes a problem with the content type of a node in a message field node.
 */
public class ContentActionProblem extends AbstractProblem {
	
	public ContentActionProblem(String report, int level) {
		// The first superclass argument is always null; only report text and level vary.
		super(null, report, level);
	}
	
	/**
	 * @see com.talnoro.problems.AbstractProblem#getTypeDescription()
	 */
	@Override
	public String getTypeDescription() {
		return GHMessages.ContentActionProblem_contentTypeProblem;
	}

}
