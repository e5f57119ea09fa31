/*
 * Extends the shared integrity settings with two data-source options, an end-of-data policy and a
 * fixed value, and stores them under the same config child that the base class writes. The
 * no-argument constructor gives integrity on, no group label, RETURN_TO_START and no fixed value.
 */
package com.talnoro.schema.dataMasking.integrity;

import com.talnoro.config.Config;
import com.talnoro.schema.dataMasking.EndOfData;

public class DataSourceIntegrityProperties extends DefaultIntegrityProperties {
  private static final String END_OF_DATA_CONFIG = "end_of_data";
  private static final String FIXED_VALUE_CONFIG = "fixed_value";
  private static final EndOfData END_OF_DATA_DEFAULT = EndOfData.RETURN_TO_START;

  private EndOfData m_endOfData;
  private String m_fixedValue;

  public DataSourceIntegrityProperties() {
    this(true, null, END_OF_DATA_DEFAULT, null);
  }

  public DataSourceIntegrityProperties(boolean integrity, String groupLabel, EndOfData endOfData, String fixedValue) {
    super(integrity, groupLabel);
    m_endOfData = endOfData;
    m_fixedValue = fixedValue;
  }

  public EndOfData getEndOfData() {
    return m_endOfData;
  }

  public String getFixedValue() {
    return m_fixedValue;
  }

  @Override
  public void saveState(Config config) {
    super.saveState(config);

    // The base saveState has just added the CONFIG child, so this lookup finds it. Calling super
    // first is what keeps stateConfig non-null here.
    Config stateConfig = config.getChild(CONFIG);

    stateConfig.set(END_OF_DATA_CONFIG, m_endOfData);
    stateConfig.set(FIXED_VALUE_CONFIG, m_fixedValue);
  }

  @Override
  public void restoreState(Config config) {
    super.restoreState(config);

    Config state = config.getChild(CONFIG);

    if (state != null) {
      // Fields change only when the child exists. A missing key falls back to RETURN_TO_START for
      // the policy and to the literal "END_OF_DATA" for the fixed value, rather than to the null
      // the default constructor uses.
      m_endOfData = state.getEnum(EndOfData.class, END_OF_DATA_CONFIG, EndOfData.RETURN_TO_START);
      m_fixedValue = state.getString(FIXED_VALUE_CONFIG, "END_OF_DATA");
    }
  }
}
