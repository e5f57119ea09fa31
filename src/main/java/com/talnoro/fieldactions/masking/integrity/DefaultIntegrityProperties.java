/*
 * Holds an enforce-integrity flag and a group label, and saves and restores them as named values
 * under a single integrity_properties child of a Config. Subclasses call these methods first and
 * then add their own keys to that same child. By default, integrity is enforced and there is no
 * label.
 */
package com.talnoro.fieldactions.masking.integrity;

import com.talnoro.config.Config;

public class DefaultIntegrityProperties implements IntegrityProperties
{
	private static final String ENFORCE_INTEGRITY_CONFIG = "enforce_integrity";
	private static final String GROUP_LABEL_CONFIG = "group_label";
	
	/**
	 * Package-visible so that subclasses in this package address the same child node.
	 */
	static final String CONFIG = "integrity_properties";
	
	private boolean m_enforceIntegrity;
	private String m_groupLabel;

	public DefaultIntegrityProperties()
	{
		this(true, null);
	}
	
	public DefaultIntegrityProperties(boolean integrity, String groupLabel)
	{
		m_enforceIntegrity = integrity;
		m_groupLabel = groupLabel;
	}
	
	@Override
	public boolean isEnforceIntegrity()
	{
		return m_enforceIntegrity;
	}
	
	@Override
	public String getGroupLabel()
	{
		return m_groupLabel;
	}
	
	public void saveState(Config config)
	{
		// The child is filled before it is attached, and subclasses later fetch it by this name.
		Config stateConfig = config.createNew(CONFIG);
		stateConfig.set(ENFORCE_INTEGRITY_CONFIG, m_enforceIntegrity);
		stateConfig.set(GROUP_LABEL_CONFIG, m_groupLabel);
		
		config.addChild(stateConfig);
	}
	
	public void restoreState(Config config)
	{
		Config state = config.getChild(CONFIG);
		if (state != null)
		{
			// An absent flag restores as true, matching the constructor default.
			m_enforceIntegrity = state.getBoolean(ENFORCE_INTEGRITY_CONFIG, true);
			m_groupLabel = state.getString(GROUP_LABEL_CONFIG);
		}
	}
}
