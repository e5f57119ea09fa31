/*
 * A transport monitor event whose description, correlation value and direction are fixed at
 * construction instead of being read from the message.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public class DefaultTransportMonitorEvent extends TransportMonitorEvent {

	private final DirectionType directionType;
	private final String correlationId;
	private final String description;



	public DefaultTransportMonitorEvent(A3Message a3Message, String description, long timestamp, String correlationId, DirectionType directionType) {
		// Passing an explicit timestamp skips the header lookup done by the one-argument
		// superclass constructor.
		super(a3Message, timestamp);
		this.directionType = directionType;
		this.correlationId = correlationId;
		this.description = description;
	}


	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public String getCorrelationValue() {
		return this.correlationId;
	}


	@Override
	protected DirectionType getDirectionType() {
		return this.directionType;
	}

}
