/*
 * A checked exception for event monitor failures that may carry the id of the monitor entry
 * involved.
 */
package com.talnoro.eventmonitor;

/**
 * Thrown by event monitor operations.
 * Additionally this may report the id of the monitor entry involved when the exception occurred.
 */
public class EventMonitorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when the exception is built with the no-argument or message-only constructor.
	 */
	private String eventMonitorEntryId;

	/**
	 * Constructs an event monitor exception without detail message.
	 */
	public EventMonitorException() {
	}
	
	/**
	 * Constructs an event monitor exception with the specified detail message.
	 * @param msg the detail message
	 */
	public EventMonitorException(final String msg) {
		super(msg);
	}

	public EventMonitorException(final String eventMonitorEntryId, final String msg) {
		// Records the entry id and message with no cause.
		this(eventMonitorEntryId, msg, null);
	}

	public EventMonitorException(final String eventMonitorEntryId, final String msg, final Throwable cause) {
		// The message and cause go to Exception as usual; only the entry id is stored here.
		super(msg, cause);
		this.eventMonitorEntryId = eventMonitorEntryId;
	}
	/**
	 * Obtain the id of the event monitor configuration that failed
	 * @return the id of the event monitor configuration entry, if available
	 */
	public String getEventMonitorEntryId() {
		return eventMonitorEntryId;
	}
}
