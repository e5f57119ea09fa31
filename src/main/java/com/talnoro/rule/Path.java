/*
 * Defines a comparable position of a node in a tree that can also report, through isMatchStrategy,
 * whether it belongs to a given match strategy.
 */
package com.talnoro.rule;

/**
 * An interface representing the position of a {@link QNode} within a tree
 * structure.
 */
public interface Path extends Comparable<Path> {
	/**
	 * Get a short version of the path sufficient to display in a tooltip or
	 * the QNameSelector box.
	 *
	 * @return A short version of path.
	 */
	String getShortForm();

	/**
	 * Gets this path as a query name string. This is the full missing element
	 * path, eg, /whitespace/Object[df1]/whitespace/text
	 *
	 * @return A query name for this path.
	 */
	String getToolTipText();

	boolean isMatchStrategy(MatchStrategy strategy);
}
