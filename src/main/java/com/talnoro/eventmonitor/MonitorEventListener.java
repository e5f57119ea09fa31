/*
 * Callback that receives monitor events and progress information, each tagged with the id of the
 * monitor that produced it.
 */
package com.talnoro.eventmonitor;

public interface MonitorEventListener {
		/** a monitor event has been received */
		public void eventReceived(EventController eventController, String monitorId, UnmaskedMonitorEvent message);
		/** information about the monitoring process */
		public void information( String monitorId, String information, int level, Throwable throwable );
}
