/*
 * A monitor event that also carries the underlying message, either as passed in or as an error
 * message built from a description. getRecvTimestamp lets callers take the event time from the
 * message header.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.A3ErrorMessage;

import java.util.Date;

public class DefaultUnmaskedMonitorEvent extends DefaultMonitorEvent implements UnmaskedMonitorEvent {

    private final A3Message m_message;

    
    /**
     * Uses the header field rcvdTimestamp when it holds a Date, converted to milliseconds since
     * the epoch. If the field is missing or holds anything else, the current time is used instead.
     */
    public static long getRecvTimestamp(final A3Message msg) {
		final MessageField ts=msg.getHeader().getChild("rcvdTimestamp");
		if (ts!=null && ts.getValue() instanceof Date) {
			return ((Date)ts.getValue()).getTime();
		} else {
			return System.currentTimeMillis();
		}

	}


	public DefaultUnmaskedMonitorEvent(final A3Message message, final String description, final long timestamp, final String correlationId, final DirectionType direction) {
		this(message, description, timestamp, correlationId, DirectionType.getActionForDirection(direction));
	}

	public DefaultUnmaskedMonitorEvent(final A3Message message, final String description, final long timestamp, final String correlationId, final String actionType) {
    	super(description, timestamp, correlationId, actionType);
        m_message = message;
    }
    
   
    public DefaultUnmaskedMonitorEvent(final String errorDescription) {
    	// Timestamped now and without a correlation value; the UNKNOWN direction gives the action
    	// publish_action.
    	super(errorDescription, System.currentTimeMillis(), null, DirectionType.getActionForDirection(DirectionType.UNKNOWN));
    	m_message = A3ErrorMessage.asMessage(errorDescription);
    }

    @Override
    public A3Message getUnmaskedMessage() {
        return m_message;
    }

}
