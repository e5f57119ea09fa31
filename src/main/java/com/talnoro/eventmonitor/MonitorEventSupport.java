/*
 * Routes events and information messages to the single listener registered under each monitor id.
 * Registration and dispatch share one ConcurrentHashMap, so threads may add, remove and fire at
 * the same time. Firing for an id with no listener does nothing and returns false.
 */
package com.talnoro.eventmonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An instance class that help fire events keyed by some string (the monitorId).
 * All methods are thread-safe.
 */
public class MonitorEventSupport {

		/** map a monitor listener to a monitorId */
		private final Map<String, MonitorEventListener> m_listeners = new ConcurrentHashMap<String, MonitorEventListener>();

		/** add a monitor listener for the given monitor id */
		public void addMonitor(final String monitorId, final MonitorEventListener mel) {
			// Registering again under the same id replaces the earlier listener. ConcurrentHashMap
			// throws NullPointerException for a null id or listener.
			m_listeners.put(monitorId, mel);
		}//addMonitor()

		/**
		 * Remove a monitor listener for the given monitor id
		 * @return whether the listener was removed (or existed)
		 */
		public boolean removeMonitor(final String monitorId) {
			if (m_listeners.remove(monitorId) != null)
				return true;
			return false;
		}//removeMonitor()


		/**
		 * Fire an event for the given monitor.
		 *
		 * @param monitorId - the monitor id
		 * @param event - the event
		 *
		 * @return true if the listener was found
		 */
		public boolean fireEvent(final String monitorId,final UnmaskedMonitorEvent event) {
			// The listener is looked up once and then called on the caller's thread outside any
			// lock, so it may still run after a concurrent removeMonitor. Events always carry
			// EventControllers.NONE as their controller.
			final MonitorEventListener  l = m_listeners.get(monitorId);
			if (l == null) {
				return false;
			} else {
				l.eventReceived(EventControllers.NONE, monitorId, event);
				return true;
			}
		}//fireEvent()

		/**
		 * Fire an informational message for the given monitor.
		 *
		 * @param monitorId - the monitor id
		 * @param information - the information description
		 * @param level - the level of the information
		 * @param cause - the cause (or null)
		 *
		 * @return true if the listener was found
		 */
		public boolean information(final String monitorId, final String information, final int level, final Throwable cause) {
			final MonitorEventListener  l = m_listeners.get(monitorId);
			if (l == null) {
				return false;
			} else {
				l.information(monitorId, information, level, cause);
				return true;
			}
		}//information()

		/**
		 * Obtain the current count of monitor listeners
		 * @return the current count of monitor listeners
		 */
		public int getMonitorCount() {
			// Under concurrent changes this count may already be out of date.
			return m_listeners.size();
		}//getMonitorCount
	}//class MonitorEventSupport
