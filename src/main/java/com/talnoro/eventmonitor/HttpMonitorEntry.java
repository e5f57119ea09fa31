/*
 * A monitor entry that also stores a host filter setting, saved under the key filter as the enum
 * constant's name.
 */
package com.talnoro.eventmonitor;

import com.talnoro.config.Config;
import com.talnoro.utils.http.HostFilterType;

public class HttpMonitorEntry extends DefaultMonitorEntry {
	public HttpMonitorEntry(final String id, final boolean enabled, final boolean adHoc) {
		// New entries start with HostFilterType.getDefault().
		this(id, enabled, adHoc, HostFilterType.getDefault());
	}

	private HttpMonitorEntry(final String id, final boolean enabled, final boolean adHoc, final HostFilterType filter) {
		super(id, enabled, adHoc);

		m_filter = filter;
	}

	public HostFilterType getFilter() {
		return m_filter;
	}

	public void setFilter(final HostFilterType filter) {
		this.m_filter = filter;
	}

	@SuppressWarnings("nls")
	@Override
	public void saveState(final Config config) {
		super.saveState(config);

		config.set("filter", getFilter().name());
	}

	@SuppressWarnings("nls")
	public static MonitorEntry create(final Config config) {
		final String id = config.getString(ID_CONFIG);
		final boolean enabled = config.getBoolean(ENABLED_CONFIG, true);
		final boolean adHoc = config.getBoolean(AD_HOC_CONFIG, false);
		HostFilterType filter = HostFilterType.OFF;
		try {
			// A missing or unrecognised filter name leaves OFF in place instead of failing the
			// whole load.
			filter = Enum.valueOf(HostFilterType.class, config.getString("filter"));
		} catch (final Exception ex) {
			// keep default
		}
		return new HttpMonitorEntry(id, enabled, adHoc, filter);
	}

	private HostFilterType m_filter;
}
