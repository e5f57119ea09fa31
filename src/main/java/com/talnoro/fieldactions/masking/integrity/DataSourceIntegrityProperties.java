/*
 * Extends the shared integrity settings with an end-of-data policy: an EndOfData choice plus a
 * fixed text value. Both are persisted inside the same config child that the superclass writes. A
 * default instance enforces integrity, has no group label, uses RETURN_TO_START and has no fixed
 * value.
 */
package com.talnoro.fieldactions.masking.integrity;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.masking.EndOfData;

public class DataSourceIntegrityProperties extends DefaultIntegrityProperties
{
	private static final String END_OF_DATA_CONFIG = "end_of_data";
	private static final String FIXED_VALUE_CONFIG = "fixed_value";
	
	private static final EndOfData END_OF_DATA_DEFAULT = EndOfData.RETURN_TO_START;

	private EndOfData m_endOfData;
	private String m_fixedValue;

	public DataSourceIntegrityProperties()
	{
		this(true, null, END_OF_DATA_DEFAULT, null);
	}

	public DataSourceIntegrityProperties(boolean integrity, String groupLabel, EndOfData endOfData, String fixedValue)
	{
		super(integrity, groupLabel);
		m_endOfData = endOfData;
		m_fixedValue = fixedValue;
	}
	
	public EndOfData getEndOfData()
	{
		return m_endOfData;
	}

	public String getFixedValue()
	{
		return m_fixedValue;
	}
	
	@Override
	public void saveState(Config config)
	{
		// Must run first, because the superclass creates and attaches the integrity_properties
		// child that the next line looks up.
		super.saveState(config);
		
		Config stateConfig = config.getChild(DefaultIntegrityProperties.CONFIG);
		stateConfig.set(END_OF_DATA_CONFIG, m_endOfData);
		stateConfig.set(FIXED_VALUE_CONFIG, m_fixedValue);
	}
	
	@Override
	public void restoreState(Config config)
	{
		super.restoreState(config);

		Config state = config.getChild(DefaultIntegrityProperties.CONFIG);
		if (state != null)
		{
			// Missing keys fall back to RETURN_TO_START and the text END_OF_DATA. When the child
			// is absent altogether, the current field values are kept.
			m_endOfData = state.getEnum(EndOfData.class, END_OF_DATA_CONFIG, EndOfData.RETURN_TO_START);
			m_fixedValue = state.getString(FIXED_VALUE_CONFIG, "END_OF_DATA");
		}
	}
}
