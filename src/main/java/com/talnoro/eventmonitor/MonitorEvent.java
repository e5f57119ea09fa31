/*
 * Read-only view of a monitored event: what happened, when, and the action type and correlation
 * value tied to it.
 */
package com.talnoro.eventmonitor;

public interface MonitorEvent {

		/** get a description of the event */
		public String getDescription();

		/** get the time that the event occurred */
		public long getTimestamp();

		/** get the ActionType for tester resource creation */
		public String getGHTesterActionType();

		/** get the correlationId for correlated message monitoring support */
		public String getCorrelationValue();
}
