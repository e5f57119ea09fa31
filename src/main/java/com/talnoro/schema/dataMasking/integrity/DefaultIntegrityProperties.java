/*
 * Holds whether integrity is enforced and an optional group label, and round-trips both through a
 * Config child named by CONFIG. saveState builds a fresh child and attaches it to the given
 * config, and restoreState reads it back. Subclasses that add keys must therefore run after these
 * calls.
 */
package com.talnoro.schema.dataMasking.integrity;

import com.talnoro.config.Config;

public class DefaultIntegrityProperties implements IntegrityProperties {
  private static final String ENFORCE_INTEGRITY_CONFIG = "enforce_integrity";
  private static final String GROUP_LABEL_CONFIG = "group_label";

  /**
   * Package-visible so that subclasses can read and write their extra keys under the same child.
   */
  static final String CONFIG = "integrity_properties";

  private boolean m_enforceIntegrity;
  private String m_groupLabel;

  public DefaultIntegrityProperties() {
    this(true, null);
  }

  public DefaultIntegrityProperties(boolean integrity, String groupLabel) {
    m_enforceIntegrity = integrity;
    m_groupLabel = groupLabel;
  }

  @Override
  public boolean isEnforceIntegrity() {
    return m_enforceIntegrity;
  }

  @Override
  public String getGroupLabel() {
    return m_groupLabel;
  }

  public void saveState(Config config) {
    Config stateConfig = config.createNew(CONFIG);

    stateConfig.set(ENFORCE_INTEGRITY_CONFIG, m_enforceIntegrity);
    stateConfig.set(GROUP_LABEL_CONFIG, m_groupLabel);

    config.addChild(stateConfig);
  }

  public void restoreState(Config config) {
    Config state = config.getChild(CONFIG);

    if (state != null) {
      // A missing key leaves integrity enforced, which matches the constructor default. The group
      // label is read with no fallback given here.
      m_enforceIntegrity = state.getBoolean(ENFORCE_INTEGRITY_CONFIG, true);
      m_groupLabel = state.getString(GROUP_LABEL_CONFIG);
    }
  }
}
