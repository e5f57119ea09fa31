/*
 * Declares a pairwise equality test for two MessageField instances.
 */
package com.talnoro.a3.a3core;

public interface MessageFieldComparator {

	@Override
	public boolean equals(Object obj);

	public boolean equals(MessageField field, MessageField field2);

}
