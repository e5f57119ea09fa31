/*
 * Describes a path segment by name, uniqueness, occurrence and string form.
 */
package com.talnoro.a3.path;

public interface IPathSegment {
	public String name();
	public boolean isUnique();
	public Integer occurrence();
	public String asString();
}
