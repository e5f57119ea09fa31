/*
 * A version identified by its text, with ordering and value equality.
 */
package com.talnoro.schema.version.model;

public interface Version extends Comparable<Version>{

	/**
	 * Text version of the version number.
	 */
	String text();

	boolean equals(Object obj);

	int hashCode();

}
