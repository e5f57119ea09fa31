package com.talnoro.records;

/**
 * Captures the type of the record layout.
 */
public enum RecordLayoutType {
	/**
	 * Unknown is the default for layouts made with the public constructor; the builder defaults to
	 * FixedWidth.
	 */
	Unknown, FixedWidth, Custom, Delimited
}
