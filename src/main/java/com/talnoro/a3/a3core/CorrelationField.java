/*
 * The two message fields that a CorrelationMode can match on, in the order the mode lists them.
 */
package com.talnoro.a3.a3core;

public enum CorrelationField {
	MESSAGE_ID,
	CORRELATION_ID;
}
