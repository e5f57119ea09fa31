/*
 * Callback pair taking a tag name with the value read or written.
 */
package com.talnoro.tags;

public interface ReadWriteListener {
	void read(String tagName, Object value);
	void write(String tagName, Object value);
}
