/*
 * Passes every monitoring call unchanged to the source returned by delegate, so subclasses
 * override only what they add.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;

public abstract class ForwardingMonitorableEventSource implements MonitorableEventSource {

	/**
	 * Called on every forwarded method, so it must return a usable source each time.
	 */
	abstract protected MonitorableEventSource delegate();
	
	@Override
	public void addMonitor(final String id, final Config config, final MonitorEventListener listener, final DirectionType initialDirection, final SecurityContext securityContext) throws EventMonitorException {
		delegate().addMonitor(id, config, listener, initialDirection, securityContext);

	}

	@Override
	public boolean removeMonitor(final String monitorId) throws EventMonitorException {
		return delegate().removeMonitor(monitorId);
	}
	
	@Override
	public String getMonitorSourceType() {
		return delegate().getMonitorSourceType();
	}
	
}
