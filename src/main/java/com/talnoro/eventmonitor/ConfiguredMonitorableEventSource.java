/*
 * An event source that can save its monitor settings and report an initial direction.
 */
package com.talnoro.eventmonitor;

import com.talnoro.config.Config;

public interface ConfiguredMonitorableEventSource extends MonitorableEventSource {
	
	void saveMonitorState(Config transportConfig);

	DirectionType getInitialDirection();

}
