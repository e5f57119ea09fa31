/*
 * Enumerates the fixed roots HEADER, BODY and EXPANDED that start built paths. Roots count as
 * unique yet have no occurrence, so wildcard and occurrence rewrites pass them by. Each root
 * renders as its bare constant name.
 */
package com.talnoro.a3.path;

import java.util.List;

/**
 * Provides the list of available message roots.
 */
public enum PathRoots implements PathRoot {

	/**
	 * The root where headers are identified.
	 */
	HEADER,

	/**
	 * The root where the body of the message is found.
	 */
	BODY,

	/**
	 * The root where an expanded node must be accessed.
	 */
	EXPANDED;

	@Override
	public boolean isUnique() {
		return true;
	}

	@Override
	public Integer occurrence() {
		return null;
	}

	/**
	 * Returns {@code true} if this root is the start of the provided path
	 *
	 * @param path
	 *            the path to test
	 * @return {@code true} if this is the root of the path
	 */
	public boolean isStartOf(List<IPathSegment> path) {
		// Uses the enum's identity equals, so only this constant matches; a PathSegment with the
		// same name does not.
		if (path == null || path.isEmpty()) {
			return false;
		}
		return this.equals(path.get(0));
	}

	@Override
	public String asString() {
		return PathSegment.asString(this);
	}
}
