package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;

/**
 * A monitorable event source is a type of transport that can provide
 * "messages" continuously and permit monitoring of these messages via
 * message listeners
 *
 */
public interface MonitorableEventSource {

		/**
		 * Monitor an event source for events of this type and route the events to the given event listener.
		 * Implementations should support a single listener per monitorId.
		 *
		 * @param monitorId the unique id of this monitor (per monitor server instance)
		 * @param comp the config to use for configuring the monitor
		 * @param listener the listener of events for this monitor
		 * @param direction whether to monitor sent "from here" or received "to here", from the perspective of this system
		 *        - i.e. "IN" = received from another system, "OUT" = sent to another system.
		 *        - null means defer to configuration
		 * @param securityContext a security context.  Typically this is retrieved from a session, for other types monitorable
		 * event sources this could be used to determine the user associated with received asynchronous messages.
		 *
		 * @throws EventMonitorException if the monitor cannot be added
		 */
		public void addMonitor(final String monitorId, final Config comp, final MonitorEventListener listener, DirectionType direction, SecurityContext securityContext) throws EventMonitorException;

		/**
		 * Remove a monitor previously added with <code>addMonitor</code>
		 * @param monitorId the unique id of the monitor (to remove - matches the id supplied to <code>addMonitor</code>)
		 * @return whether the monitor existed
		 * @throws EventMonitorException if the monitor for the given id cannot be removed
		 */
		public boolean removeMonitor(final String monitorId) throws EventMonitorException;
		
		
		/**
		 * Provide the monitor type that this event source monitors
		 * Used to determine what type of events we can inject
		 * e.g. Messaging or HTTP Monitors.
		 */
		public String getMonitorSourceType();
	}
