/*
 * Correlation strategies, each carrying the ordered list of fields to try. For example,
 * CORRELATION_ID_THEN_MESSAGE_ID tries the correlation id first; NONE has an empty list.
 */
package com.talnoro.a3.a3core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum CorrelationMode {
	NONE,
	CORRELATION_ID_THEN_MESSAGE_ID(CorrelationField.CORRELATION_ID, CorrelationField.MESSAGE_ID),
	MESSAGE_ID(CorrelationField.MESSAGE_ID);
	
	private List<CorrelationField> fields;
	private CorrelationMode(CorrelationField... fields) {
		// Wrapped as unmodifiable, so callers cannot change the list shared by every use of the
		// constant.
		this.fields = Collections.unmodifiableList(Arrays.asList(fields));		
	}
	public List<CorrelationField> order() {
		return this.fields;
	}
}
