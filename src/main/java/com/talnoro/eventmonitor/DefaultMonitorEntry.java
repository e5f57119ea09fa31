/*
 * A monitor entry holding an id, an enabled flag and an ad-hoc flag, with its own problems model
 * used to judge validity. saveState and create use the same three keys, so an entry written by
 * saveState can be read back by create; only the enabled flag can change after construction.
 */
package com.talnoro.eventmonitor;

import com.talnoro.config.Config;
import com.talnoro.problems.ProblemsModel;

public class DefaultMonitorEntry implements MonitorEntry {
	public static final String ID_CONFIG = "monitor_id";
	static final String ENABLED_CONFIG = "enabled";
	static final String AD_HOC_CONFIG = "ad_hoc";

	private final String m_id;

	private boolean m_enabled;

	private final boolean m_adhoc;

	/**
	 * Each entry owns a separate problems model, which isValid reads.
	 */
	private final ProblemsModel m_problems = new ProblemsModel();

	public DefaultMonitorEntry(final String id, final boolean enabled, final boolean adhoc) {
		m_id = id;
		m_enabled = enabled;
		m_adhoc = adhoc;
	}

	@Override
	public String getId() {
		return m_id;
	}

	@Override
	public boolean isEnabled() {
		return m_enabled;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		m_enabled = enabled;
	}

	@Override
	public boolean isAdHoc() {
		return m_adhoc;
	}
	
	@Override
	public boolean isValid() {
		// valid when there are no problems at the error level
		return getProblems().getProblemsOfLevel(2).isEmpty();
	}
	
	@Override
	public void saveState(final Config config) {
		config.set(ID_CONFIG, getId());
		config.set(ENABLED_CONFIG, isEnabled());
		config.set(AD_HOC_CONFIG, isAdHoc());
	}
	
	/**
	 * Rebuilds an entry from the keys saveState writes; a missing enabled key gives true and a
	 * missing ad-hoc key gives false.
	 */
	public static MonitorEntry create(final Config config) {
		final String id = config.getString(ID_CONFIG);
		final boolean enabled = config.getBoolean(ENABLED_CONFIG, true);
		final boolean adHoc = config.getBoolean(AD_HOC_CONFIG, false);
		return new DefaultMonitorEntry(id, enabled, adHoc);
	}

	@Override
	public ProblemsModel getProblems() {
		return m_problems;
	}
	
}
