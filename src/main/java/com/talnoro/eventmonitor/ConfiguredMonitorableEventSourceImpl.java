/*
 * Wraps another event source and forwards every monitoring call to it. It adds a fixed config,
 * which it copies out on request, and a fixed initial direction.
 */
package com.talnoro.eventmonitor;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

public class ConfiguredMonitorableEventSourceImpl extends ForwardingMonitorableEventSource implements ConfiguredMonitorableEventSource {

	private final MonitorableEventSource delegate;
	private final Config config;
	private final DirectionType initialDirection;

	public ConfiguredMonitorableEventSourceImpl(final MonitorableEventSource delegate, final Config config, final DirectionType initialDirection) {
		this.delegate = delegate;
		// A null config becomes an empty SimpleXMLConfig, so saveMonitorState always has something
		// to copy.
		this.config = config == null ? new SimpleXMLConfig() : config;
		this.initialDirection = initialDirection;
	}
	
	@Override
	public void saveMonitorState(final Config transportConfig) {
		config.copyTo(transportConfig);
	}

	@Override
	protected MonitorableEventSource delegate() {
		return delegate;
	}

	@Override
	public DirectionType getInitialDirection() {
		return initialDirection;
	}
}
