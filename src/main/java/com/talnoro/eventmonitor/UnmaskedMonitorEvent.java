/*
 * Extends a monitor event with its content as an unmasked A3Message.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public interface UnmaskedMonitorEvent extends MonitorEvent {

		/** get the event as an un-masked message */
		public A3Message getUnmaskedMessage();

	}//UnmaskedMonitorEvent
